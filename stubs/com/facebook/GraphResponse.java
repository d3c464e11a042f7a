// Stand-in for the Facebook SDK's GraphResponse: carries only whether the stand-in request failed.
package com.facebook;

public class GraphResponse {

	private final FacebookRequestError error;

	GraphResponse(FacebookRequestError error) {
		this.error = error;
	}

	public final FacebookRequestError getError() {
		return error;
	}
}
