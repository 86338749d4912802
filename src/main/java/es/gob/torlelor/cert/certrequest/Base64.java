package es.gob.torlelor.cert.certrequest;

/**
 * <b>Detailed description of the function:</b> Clase de codificacion en Base64 (alfabeto estandar, sin saltos de linea).
 */
public final class Base64 {

	private Base64() {
		// No se instancia
	}

	/**
	 * <b>Detailed description of the function:</b> Codifica unos datos en Base64.
	 * <b>Input params:</b>
	 * <ul>
	 * 	<li>data: datos a codificar</li>
	 * </ul>
	 * <b>Return params:</b>
	 * <ul>
	 * 	<li>Cadena con los datos codificados.</li>
	 * </ul>
	 * @param data datos a codificar
	 * @return los datos codificados en Base64
	 */
	public static String encode(final byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}
}
