// Stand-in for Mojang DataFixerUpper: a success value or an error message with an optional partial value.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

    /**
     * Results in this stub carry no Lifecycle, while the library's success and error values each
     * record one and merge it when results are combined.
     */
    static <R> DataResult<R> success(R result) { return new Success<>(result); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new Error<>(message, Optional.of(partialResult));
    }

    Optional<R> result();

    Optional<Error<R>> error();

    Optional<R> resultOrPartial();

    <R2> DataResult<R2> map(Function<? super R, ? extends R2> function);

    <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function);

    <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second);

    DataResult<R> mapError(UnaryOperator<String> function);

    DataResult<R> promotePartial(Consumer<String> onError);

    DataResult<R> setPartial(Supplier<R> partial);

    DataResult<R> setPartial(R partial);

    <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E;

    <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) throws E;

    boolean isSuccess();

    default boolean isError() { return !isSuccess(); }

    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return resultOrPartial();
    }

    default R getOrThrow() { return getOrThrow(IllegalStateException::new); }

    default R getPartialOrThrow() { return getPartialOrThrow(IllegalStateException::new); }

    default DataResult<R> ifSuccess(Consumer<? super R> ifSuccess) {
        result().ifPresent(ifSuccess);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> ifError) {
        error().ifPresent(ifError);
        return this;
    }

    default R orElse(R other) { return result().orElse(other); }

    private static String appendMessages(String first, String second) { return first + "; " + second; }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }
        public Optional<Error<R>> error() { return Optional.empty(); }
        public Optional<R> resultOrPartial() { return Optional.of(value); }
        public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) { return new Success<>(function.apply(value)); }
        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) { return function.apply(value); }

        public <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
            return switch (second) {
                case Success<R2> s -> new Success<>(function.apply(value, s.value));
                case Error<R2> e -> new Error<>(e.messageSupplier, e.partialValue.map(p -> function.apply(value, p)));
            };
        }

        public DataResult<R> mapError(UnaryOperator<String> function) { return this; }
        public DataResult<R> promotePartial(Consumer<String> onError) { return this; }
        public DataResult<R> setPartial(Supplier<R> partial) { return this; }
        public DataResult<R> setPartial(R partial) { return this; }
        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) { return value; }
        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) { return value; }
        public boolean isSuccess() { return true; }
        public String toString() { return "DataResult.Success[" + value + "]"; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }
        public Optional<R> result() { return Optional.empty(); }
        public Optional<Error<R>> error() { return Optional.of(this); }
        public Optional<R> resultOrPartial() { return partialValue; }

        public <R2> Error<R2> map(Function<? super R, ? extends R2> function) {
            return new Error<>(messageSupplier, partialValue.map(function));
        }

        public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            return switch (function.apply(partialValue.get())) {
                case Success<R2> s -> new Error<>(messageSupplier, Optional.of(s.value));
                case Error<R2> e -> new Error<>(() -> appendMessages(message(), e.message()), e.partialValue);
            };
        }

        public <R2, S> DataResult<S> apply2(BiFunction<R, R2, S> function, DataResult<R2> second) {
            return switch (second) {
                case Success<R2> s -> new Error<>(messageSupplier, partialValue.map(p -> function.apply(p, s.value)));
                case Error<R2> e -> new Error<>(() -> appendMessages(message(), e.message()),
                    partialValue.isPresent() && e.partialValue.isPresent()
                        ? Optional.of(function.apply(partialValue.get(), e.partialValue.get())) : Optional.empty());
            };
        }

        public Error<R> mapError(UnaryOperator<String> function) {
            return new Error<>(() -> function.apply(message()), partialValue);
        }

        public DataResult<R> promotePartial(Consumer<String> onError) {
            onError.accept(message());
            return partialValue.<DataResult<R>>map(Success::new).orElse(this);
        }

        public Error<R> setPartial(Supplier<R> partial) { return new Error<>(messageSupplier, Optional.of(partial.get())); }
        public Error<R> setPartial(R partial) { return new Error<>(messageSupplier, Optional.of(partial)); }

        public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
            throw exceptionSupplier.apply(message());
        }

        public <E extends Throwable> R getPartialOrThrow(Function<String, E> exceptionSupplier) throws E {
            if (partialValue.isPresent()) return partialValue.get();
            throw exceptionSupplier.apply(message());
        }

        public boolean isSuccess() { return false; }
        public String toString() { return "DataResult.Error['" + message() + "'" + partialValue.map(p -> ": " + p).orElse("") + "]"; }
    }
}
