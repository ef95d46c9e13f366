package com.alvero.files;

/**
 * A ContextHolder specialised to String, used to pass a string value back through a callback.
 */
public class StringCallback extends ContextHolder<String> {
	
}
