package com.lt.plugin;

/**
 * <p>Apply a callback operation on the given input arguments.</p>
 *
 * @param <TArgument1> The first type of the input argument
 * @param <TArgument2> The second type of the input argument
 * @param <TResult>    The type of the return result from the callback
 */
public interface BiCallback<TArgument1, TArgument2, TResult> {

	/**
	 * Applies this function to the given argument.
	 *
	 * @param argument1 the first function argument
	 * @param argument2 the second function argument
	 * @return the function result
	 */
	TResult apply(final TArgument1 argument1, TArgument2 argument2);
}
