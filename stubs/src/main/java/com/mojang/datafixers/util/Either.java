// Stand-in for DataFixerUpper's Either: holds exactly one of a left or a right value.
package com.mojang.datafixers.util;

import java.util.function.Function;

/**
 * Only map reads a value back in this stub, whereas DataFixerUpper's Either also offers left(),
 * right(), mapLeft, mapRight, ifLeft, ifRight and swap.
 */
public abstract sealed class Either<L, R> {

	private Either() {}

	public static <L, R> Either<L, R> left(L value) {
		return new Left<>(value);
	}

	public static <L, R> Either<L, R> right(R value) {
		return new Right<>(value);
	}

	public abstract <T> T map(Function<? super L, ? extends T> onLeft, Function<? super R, ? extends T> onRight);

	private static final class Left<L, R> extends Either<L, R> {
		private final L value;

		Left(L value) { this.value = value; }

		@Override
		public <T> T map(Function<? super L, ? extends T> onLeft, Function<? super R, ? extends T> onRight) {
			return onLeft.apply(value);
		}

		@Override public boolean equals(Object o) { return o instanceof Left<?, ?> other && java.util.Objects.equals(value, other.value); }
		@Override public int hashCode() { return java.util.Objects.hashCode(value); }
		@Override public String toString() { return "Left[" + value + "]"; }
	}

	private static final class Right<L, R> extends Either<L, R> {
		private final R value;

		Right(R value) { this.value = value; }

		@Override
		public <T> T map(Function<? super L, ? extends T> onLeft, Function<? super R, ? extends T> onRight) {
			return onRight.apply(value);
		}

		@Override public boolean equals(Object o) { return o instanceof Right<?, ?> other && java.util.Objects.equals(value, other.value); }
		@Override public int hashCode() { return java.util.Objects.hashCode(value); }
		@Override public String toString() { return "Right[" + value + "]"; }
	}
}
