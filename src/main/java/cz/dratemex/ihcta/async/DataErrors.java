package cz.dratemex.ihcta.async;

/**
 * Outcome of a download. onPostExecute shows a message for every value except empty and notFound.
 */
public enum DataErrors {
	connection, //basic connection
	parse, //xml error or invalid format
	exportpub,
    general,
    noerror,
    prepare,
    empty,
    notFound
}
