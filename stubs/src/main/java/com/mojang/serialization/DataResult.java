// Stand-in for Mojang's com.mojang.serialization.DataResult; not Mojang's code.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;

// Either a result or an error message.
public final class DataResult<R> {
    private final R result;
    private final String error;

    private DataResult(R result, String error) {
        this.result = result;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    /**
     * Unlike DFU, errors here carry no partial result.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    // hands an error to onError; the result (none on error) comes back
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error);
        }
        return Optional.ofNullable(result);
    }
}
