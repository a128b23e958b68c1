// Stand-in for DataFixerUpper's DataResult: a value or an error message (optionally with a partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Success and Error carry no Lifecycle in this stub, whereas DataFixerUpper's Success and Error
 * records each also hold one.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {

	static <R> DataResult<R> success(R value) {
		return new Success<>(value);
	}

	static <R> DataResult<R> error(Supplier<String> message) {
		return new Error<>(message, Optional.empty());
	}

	static <R> DataResult<R> error(Supplier<String> message, R partial) {
		return new Error<>(message, Optional.of(partial));
	}

	Optional<R> result();

	Optional<Error<R>> error();

	<U> DataResult<U> map(Function<? super R, ? extends U> function);

	<U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function);

	DataResult<R> mapError(UnaryOperator<String> function);

	default boolean isSuccess() {
		return this instanceof Success;
	}

	default boolean isError() {
		return this instanceof Error;
	}

	default R getOrThrow() {
		return getOrThrow(IllegalStateException::new);
	}

	default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
		if (this instanceof Success<R> success) return success.value();
		throw exception.apply(((Error<R>) this).message());
	}

	default DataResult<R> ifSuccess(Consumer<? super R> action) {
		result().ifPresent(action);
		return this;
	}

	default DataResult<R> ifError(Consumer<? super Error<R>> action) {
		error().ifPresent(action);
		return this;
	}

	record Success<R>(R value) implements DataResult<R> {
		@Override public Optional<R> result() { return Optional.of(value); }
		@Override public Optional<Error<R>> error() { return Optional.empty(); }
		@Override public <U> DataResult<U> map(Function<? super R, ? extends U> function) { return new Success<>(function.apply(value)); }
		@Override public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) { return function.apply(value); }
		@Override public DataResult<R> mapError(UnaryOperator<String> function) { return this; }
	}

	record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
		public String message() {
			return messageSupplier.get();
		}

		@Override public Optional<R> result() { return Optional.empty(); }
		@Override public Optional<Error<R>> error() { return Optional.of(this); }

		@Override
		public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
			return new Error<>(messageSupplier, partialValue.map(function));
		}

		@Override
		public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> function) {
			if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
			// The partial value is carried on; a second error adds its message to this one.
			DataResult<U> next = function.apply(partialValue.get());
			if (next instanceof Error<U> second) {
				return new Error<>(() -> message() + "; " + second.message(), second.partialValue());
			}
			return new Error<>(messageSupplier, next.result());
		}

		@Override
		public DataResult<R> mapError(UnaryOperator<String> function) {
			return new Error<>(() -> function.apply(message()), partialValue);
		}

		@Override
		public String toString() {
			return "DataResult.Error[" + message() + "]" + partialValue.map(p -> ": " + p).orElse("");
		}
	}
}
