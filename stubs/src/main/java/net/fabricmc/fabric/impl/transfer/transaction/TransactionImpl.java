// Stand-in for Fabric API: the per-thread stack of open transactions and their close callbacks.
package net.fabricmc.fabric.impl.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;

public final class TransactionImpl implements Transaction {
    private static final ThreadLocal<List<TransactionImpl>> STACK = ThreadLocal.withInitial(ArrayList::new);

    private final List<TransactionImpl> stack;
    private final int depth;
    private final List<CloseCallback> closeCallbacks = new ArrayList<>();
    private final List<OuterCloseCallback> outerCloseCallbacks;
    private boolean open = true;

    private TransactionImpl(List<TransactionImpl> stack, int depth, List<OuterCloseCallback> outerCallbacks) {
        this.stack = stack;
        this.depth = depth;
        this.outerCloseCallbacks = outerCallbacks;
    }

    public static Transaction openOuter() {
        List<TransactionImpl> stack = STACK.get();
        if (!stack.isEmpty()) throw new IllegalStateException("An outer transaction is already open on this thread");
        TransactionImpl tx = new TransactionImpl(stack, 0, new ArrayList<>());
        stack.add(tx);
        return tx;
    }

    public static TransactionImpl current() {
        List<TransactionImpl> stack = STACK.get();
        return stack.isEmpty() ? null : stack.getLast();
    }

    private void checkTop() {
        if (!open) throw new IllegalStateException("Transaction is already closed");
        if (stack.getLast() != this) throw new IllegalStateException("Transaction is not the innermost open transaction");
    }

    @Override
    public int nestingDepth() {
        return depth;
    }

    @Override
    public TransactionContext getOpenTransaction(int nestingDepth) {
        if (nestingDepth < 0 || nestingDepth >= stack.size()) throw new IndexOutOfBoundsException("No open transaction at depth " + nestingDepth);
        return stack.get(nestingDepth);
    }

    @Override
    public Transaction openNested() {
        checkTop();
        TransactionImpl child = new TransactionImpl(stack, depth + 1, outerCloseCallbacks);
        stack.add(child);
        return child;
    }

    @Override
    public void addCloseCallback(CloseCallback callback) {
        if (!open) throw new IllegalStateException("Transaction is already closed");
        closeCallbacks.add(callback);
    }

    @Override
    public void addOuterCloseCallback(OuterCloseCallback callback) {
        outerCloseCallbacks.add(callback);
    }

    private void close(Result result) {
        checkTop();
        // Callbacks run newest first so that nested snapshots are restored in reverse order.
        for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
            // A callback that throws here stops the close at once: this transaction stays open and
            // on the stack, and any remaining callbacks never run. Fabric API instead runs every
            // callback, finishes closing and only then rethrows the first failure, with later ones
            // suppressed.
            closeCallbacks.get(i).onClose(this, result);
        }
        closeCallbacks.clear();
        open = false;
        stack.removeLast();
        if (depth == 0) {
            for (int i = 0; i < outerCloseCallbacks.size(); i++) {
                // A throwing outer callback here likewise skips the later ones and the clear
                // below, unlike Fabric API, which runs them all and then rethrows.
                outerCloseCallbacks.get(i).afterOuterClose(result);
            }
            outerCloseCallbacks.clear();
        }
    }

    @Override
    public void abort() {
        close(Result.ABORTED);
    }

    @Override
    public void commit() {
        close(Result.COMMITTED);
    }

    @Override
    public void close() {
        if (open) abort();
    }
}
