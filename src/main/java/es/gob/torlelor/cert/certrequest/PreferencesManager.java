package es.gob.torlelor.cert.certrequest;

import java.io.IOException;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * <b>Detailed description of the function:</b> Clase que gestiona las preferencias de usuario del paquete, donde
 * se guarda la configuracion del proxy para que la lea otro aplicativo.
 */
public final class PreferencesManager {

	/** <b>Detailed description of the field:</b> Nodo de preferencias de usuario del paquete. */
	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(PreferencesManager.class);

	private PreferencesManager() {
		// No se instancia
	}

	/**
	 * <b>Detailed description of the function:</b> Guarda un valor en las preferencias de usuario y las escribe en
	 * su almacenamiento para que permanezcan al terminar la aplicacion.
	 * <b>Input params:</b>
	 * <ul>
	 * 	<li>key: clave de la preferencia</li>
	 * 	<li>value: valor de la preferencia</li>
	 * </ul>
	 * <b>Return params:</b> no hay parametros de retorno
	 * @param key clave de la preferencia
	 * @param value valor de la preferencia
	 * @throws IOException Cuando no se pueden escribir las preferencias.
	 */
	public static void put(final String key, final String value) throws IOException {
		PREFERENCES.put(key, value);
		try {
			PREFERENCES.flush();
		} catch (final BackingStoreException e) {
			throw new IOException("No se pudieron guardar las preferencias: " + e.getMessage(), e);
		}
	}
}
