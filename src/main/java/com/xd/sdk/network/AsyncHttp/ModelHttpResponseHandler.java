package com.xd.sdk.network.AsyncHttp;

import com.xd.sdk.utils.JsonUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A handler whose 2xx body is JSON for a model of type T, read from the type arguments of the
 * subclass (e.g. new ModelHttpResponseHandler&lt;Entry[], String&gt;() {...}); the model arrives in
 * onSuccess(Object). E is the type of an error body: the raw body reaches onFailure.
 */
public class ModelHttpResponseHandler<T, E> extends AsyncHttpResponseHandler {

	public ModelHttpResponseHandler() {
		super();
	}

	public void onSuccess(Object model) {
	}

	@Override
	protected void handleSuccessMessage(String responseBody) {
		Object model = null;
		// Found only when this class is the direct superclass with type arguments; a subclass of
		// such a subclass gets null here.
		Type modelType = getModelType();
		if (responseBody != null && modelType != null) {
			model = JsonUtils.getJson(responseBody, modelType);
		}
		if (model != null) {
			onSuccess(model);
		} else {
			// A null body, no type argument, or JSON that does not parse into the model all land
			// in onFailure.
			onFailure(new HttpFailureException(), responseBody);
		}
	}

	private Type getModelType() {
		Type superclass = getClass().getGenericSuperclass();
		if (superclass instanceof ParameterizedType) {
			Type[] types = ((ParameterizedType) superclass).getActualTypeArguments();
			if (types.length > 0) {
				return types[0];
			}
		}
		return null;
	}
}
