package com.alvero.files;

import com.alvero.util.ObjectRef;

/**
 * An ObjectRef specialised to String, used to pass a string value back through a callback.
 */
public class StringCallback extends ObjectRef<String> {
	
}
