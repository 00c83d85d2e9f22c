// Stand-in for Fabric API: an all-or-nothing transaction; changes made under it are undone unless it is committed.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import net.fabricmc.fabric.impl.transfer.transaction.TransactionImpl;

import org.jetbrains.annotations.Nullable;

public interface Transaction extends AutoCloseable, TransactionContext {
    static Transaction openOuter() {
        return TransactionImpl.openOuter();
    }

    static Transaction openNested(@Nullable TransactionContext maybeParent) {
        return maybeParent == null ? openOuter() : maybeParent.openNested();
    }

    static boolean isOpen() {
        return TransactionImpl.current() != null;
    }

    void abort();

    void commit();

    /** Aborts the transaction if it was neither committed nor aborted. */
    @Override
    void close();
}
