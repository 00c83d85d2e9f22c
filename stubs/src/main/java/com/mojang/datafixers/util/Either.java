// Stand-in for Mojang DataFixerUpper: a value that is either a left or a right alternative.
package com.mojang.datafixers.util;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public abstract class Either<L, R> {
    private Either() {}

    public static <L, R> Either<L, R> left(L value) { return new Left<>(value); }

    public static <L, R> Either<L, R> right(R value) { return new Right<>(value); }

    public abstract <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r);

    public abstract Optional<L> left();

    public abstract Optional<R> right();

    public Either<R, L> swap() { return map(Either::right, Either::left); }

    private static final class Left<L, R> extends Either<L, R> {
        private final L value;
        Left(L value) { this.value = value; }
        public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) { return l.apply(value); }
        public Optional<L> left() { return Optional.of(value); }
        public Optional<R> right() { return Optional.empty(); }
        public boolean equals(Object o) { return o instanceof Left<?, ?> other && Objects.equals(value, other.value); }
        public int hashCode() { return Objects.hashCode(value); }
        public String toString() { return "Left[" + value + "]"; }
    }

    private static final class Right<L, R> extends Either<L, R> {
        private final R value;
        Right(R value) { this.value = value; }
        public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) { return r.apply(value); }
        public Optional<L> left() { return Optional.empty(); }
        public Optional<R> right() { return Optional.of(value); }
        public boolean equals(Object o) { return o instanceof Right<?, ?> other && Objects.equals(value, other.value); }
        public int hashCode() { return Objects.hashCode(value) * 31 + 1; }
        public String toString() { return "Right[" + value + "]"; }
    }
}
