/*
 * Describes one HTTP request for a node: parameters implementing this interface hand out an
 * HttpRequestParams, filled through its Builder. The builder collects the method, the path, typed
 * params in the order they were added, the body kind, a JSON body, a response type with its
 * alternatives, and a mapper. build then copies these into an immutable holder. At build time the
 * response type and its alternatives are merged into one ResponseTypeSelection, so "auto" becomes
 * null from then on. Callers read params back by ParamType, for example all HEADER params, and get
 * the chosen ResponseMapper.
 */
package com.bratavan.nodes.library.woslite;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

import org.knime.node.parameters.NodeParameters;

public interface HttpRequestNodeParameters extends NodeParameters {

	HttpRequestParams getRequestParams();

	enum ParamType {
		/**
		 * The type decides where a Param belongs in the request, and getParams filters on exactly
		 * this value.
		 */
		PATH, QUERY, HEADER, COOKIE, BODY
	}

	/**
	 * Param values are turned into text by type when sent. A File value becomes a file part only
	 * in multipart bodies.
	 */
	record Param(ParamType type, String name, Object value) {
		// noop
	}

	/**
	 * Holds a path or URL string, and both helpers resolve it through Utils. getRequestBody
	 * therefore fails with IllegalArgumentException or IllegalStateException when the location
	 * cannot be resolved.
	 */
	record File(String value) {
		/**
		 * Gives the text after the last '/', so "dir/a.csv" gives "a.csv".
		 */
		final String getFilename() {
			return Utils.getFilename(value);
		}

		final RequestBody getRequestBody() {
			return Utils.getRequestBody(value);
		}
	}

	enum BodyType {
		NONE, JSON, FORM, MULTIPART
	}

	/**
	 * An immutable snapshot that is created only from a Builder, because the constructor takes the
	 * builder itself.
	 */
	final class HttpRequestParams {

		private final String method;
		private final String path;
		private final List<Param> params;
		private final BodyType bodyType;
		private final String jsonBody;
		private final ResponseTypeSelection responseTypeSelection;
		private final ResponseMapper responseMapper;

		/**
		 * Setters may be called in any order before build. Fields that are never set stay null,
		 * except params, which starts as an empty list, and the alternatives, which start as an
		 * empty array.
		 */
		public static final class Builder {

			private String method;
			private String path;
			private List<Param> params = new ArrayList<>();
			private BodyType bodyType;
			private String jsonBody;
			private String responseType;
			/**
			 * Defaults to an empty array so ResponseTypeSelection gets no alternatives unless they
			 * are set.
			 */
			private String[] alternativeResponseTypes = new String[0];
			private ResponseMapper responseMapper;

			public void setMethod(final String method) {
				this.method = method;
			}

			public void setPath(final String path) {
				this.path = path;
			}

			public void addParam(final Param param) {
				this.params.add(param);
			}

			public void setBodyType(final BodyType bodyType) {
				this.bodyType = bodyType;
			}

			public void setJsonBody(final String jsonBody) {
				this.jsonBody = jsonBody;
			}

			public void setResponseType(final String responseType) {
				this.responseType = responseType;
			}

			public void setAlternativeResponseTypes(final String... alternativeResponseTypes) {
				// The array is stored as passed, without copying.
				this.alternativeResponseTypes = alternativeResponseTypes;
			}

			/**
			 * If this is never called, the built params carry a null mapper.
			 */
			public void pickResponseMapper(final List<ResponseMapper> mappers, final String resultFormat) {
				// Picks the first mapper whose identifier equals resultFormat. If none matches,
				// including when resultFormat is null, orElseThrow throws NoSuchElementException.
				this.responseMapper = mappers.stream().filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
			}

			public HttpRequestParams build() {
				return new HttpRequestParams(this);
			}

		}

		HttpRequestParams(final Builder builder) {
			this.method = builder.method;
			this.path = builder.path;
			// This copy keeps later addParam calls on the builder from changing already built
			// params.
			this.params = new ArrayList<>(builder.params);
			this.bodyType = builder.bodyType;
			this.jsonBody = builder.jsonBody;
			// A null responseType reaches ResponseTypeSelection as null as well, so it behaves
			// like auto. List.of there throws NullPointerException for a null alternatives array
			// or a null element in it.
			this.responseTypeSelection = new ResponseTypeSelection(builder.responseType, builder.alternativeResponseTypes);
			this.responseMapper = builder.responseMapper;
		}

		public String getMethod() {
			return method;
		}

		public String getPath() {
			return path;
		}

		public List<Param> getParams(final ParamType type) {
			// Returns only params of the given type, in insertion order, as a new unmodifiable
			// list on every call.
			return params.stream().filter(p -> p.type() == type).toList();
		}

		public BodyType getBodyType() {
			return bodyType;
		}

		public String getJsonBody() {
			return jsonBody;
		}

		public ResponseTypeSelection getResponseTypeSelection() {
			return responseTypeSelection;
		}

		public ResponseMapper getResponseMapper() {
			return responseMapper;
		}

	}

}
