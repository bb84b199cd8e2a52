/*
 * Generic wrapper that pairs a Header with a results payload of type T, so one class serves
 * replies of any result shape.
 */
package ma.emploispublic.mobile.models;

public class Response<T> {

	Header header;

	T results;

	public Header getHeader() {
		return header;
	}

	public void setHeader(Header header) {
		this.header = header;
	}

	public T getResults() {
		return results;
	}

	public void setResults(T results) {
		this.results = results;
	}
}
