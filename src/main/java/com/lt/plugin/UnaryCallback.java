package com.lt.plugin;

/**
 * <p>Apply a callback operation on the given input argument.</p>
 *
 * @param <TArgument> The type of the input argument
 * @param <TResult>   The type of the return result from the callback
 */
public interface UnaryCallback<TArgument, TResult> {

	/**
	 * Applies this function to the given argument.
	 *
	 * @param argument the function argument
	 * @return the function result
	 */
	TResult invoke(TArgument argument);
}
