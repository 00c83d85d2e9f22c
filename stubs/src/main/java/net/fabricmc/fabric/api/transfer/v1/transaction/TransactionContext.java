// Stand-in for Fabric API: a transaction level that storages hook into to undo or finish their changes.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
    int nestingDepth();

    TransactionContext getOpenTransaction(int nestingDepth);

    Transaction openNested();

    void addCloseCallback(CloseCallback callback);

    void addOuterCloseCallback(OuterCloseCallback callback);

    enum Result {
        ABORTED, COMMITTED;

        public boolean wasAborted() {
            return this == ABORTED;
        }

    }

    @FunctionalInterface
    interface CloseCallback {
        void onClose(TransactionContext transaction, Result result);
    }

    @FunctionalInterface
    interface OuterCloseCallback {
        void afterOuterClose(Result result);
    }
}
