package es.gob.torlelor.cert.certrequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/** 
 * <b>Detailed description of the function:</b> Classe que actualiza las preferencias del sistema.
 * <b>Input params:</b>
 * <ul>
 * 	<li>Parametros separador por ||:</li>
 * 	    *CONFIGURACION||HOST||PUERTO||USUARIO||PASSWORD||EXCEPCIONES
 *  <li>Posibles valores de CONFIGURACION: 0 - Automatica; 1 - Sin proxy; 2 - Manual</li>
 *  <li>Las excepciones deberan ir separadas por pipes: excep1|excep2</li>
 *  <li>Deben incluirse todos los dobles pipes aunque sea con valores vacios. Por ejemplo:
 *      una configuracion automatica sin especificar valores sera:
 *      0||||||||||</li>
 * </ul>
*/
public class MainProxy {

    /** <b>Detailed description of the field:</b> Clave de cifrado por defecto de la contraseña de acceso al proxy, si no se indica {@link #PROP_CIPHER_KEY}. */
	private static final char[] PWD_CIPHER_KEY = new char[] { 'C', 'H', 'A', 'N', 'G', 'E', 'M', 'E' };

	/** <b>Detailed description of the field:</b> Propiedad del sistema con la clave de cifrado de la contraseña de acceso al proxy. */
	private static final String PROP_CIPHER_KEY = "claveCifradoProxy";

    /** <b>Detailed description of the field:</b> Algoritmo de cifrado por defecto del aplicativo. */
	private static final String DEFAULT_CIPHER_ALGO = "PBEWithHmacSHA256AndAES_128";
	
	/** <b>Detailed description of the field:</b> Sal criptografica. */
	private static final byte[] SALT = new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

	/** <b>Detailed description of the field:</b> Vector de inicializacion. */
	private static final byte[] IV   = new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
			                               		    0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08};
		
	/**
	 * <b>Detailed description of the function:</b> Main de la clase que se usa para iniciar la aplicacion desde consola.
	 * <b>Input params:</b>
	 * <ul>
	 * 	<li>args: parametros de entrada de consola</li>
	 * </ul> 
	 * <b>Return params:</b> no hay parametros de retorno
	 * @throws IOException Error relativo a la lectura/escritura de las preferencias.
	 */
    public static void main(String[] args) throws IOException {

    	Preferences.userNodeForPackage(PreferencesManager.class);

		if(args == null) {
			System.out.println("ERROR: No se han pasado argumentos");
			System.exit(-1);
		}

		String argumentos = "";

		if(args.length>0) {
			argumentos = args[0];
		}

		if(args.length!=1 || argumentos == null || argumentos.trim().length()<=0) {
			escribeInfoConsola();
			System.exit(-2);
		}

		String[] params = argumentos.split("\\|\\|", -1);

		if(params==null || params.length!=6) {
			escribeInfoConsola();
			System.exit(-3);
		}

		int configuracion = 0;
		try {
			configuracion = Integer.valueOf(params[0]);
		} catch (NumberFormatException ex) {
			escribeInfoConsola();
			System.exit(-3);
		}
		String host = params[1];
		String puerto = params[2];
		String usuario = params[3];
		String password = params[4];
		String excepciones = params[5];

		System.out.println("Iniciando...");
		System.out.println("Parámetros recibidos: ");
		System.out.println("");
		System.out.println("CONFIGURACION: " + configuracion);
		System.out.println("HOST: " + host);
		System.out.println("PUERTO: " + puerto);
		System.out.println("USUARIO: " + usuario);
		System.out.println("PASSWORD: ************* (no se muestra)");
		System.out.println ("EXCEPCIONES: " + excepciones);

	    PBEParameterSpec pbeParamSpec = new PBEParameterSpec(SALT, 10000, new IvParameterSpec(IV));

		String passwordCifrada = "";
		try {
			Cipher pbeCipher = Cipher.getInstance(DEFAULT_CIPHER_ALGO);
			pbeCipher.init(Cipher.ENCRYPT_MODE, getPasswordProtectionKey(), pbeParamSpec);
			passwordCifrada = Base64.encode(pbeCipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception ex) {
			System.out.println("Ocurrió un error al cifrar la contraseña: " + ex.getMessage());
			System.exit(-2);
		}

		PreferencesManager.put(
				"proxySelected", Integer.toString(configuracion));
		PreferencesManager.put(
				"proxyHost", host);
		PreferencesManager.put(
				"proxyPort", puerto);
		PreferencesManager.put(
				"proxyUsername", usuario);
		PreferencesManager.put(
				"proxyPassword", passwordCifrada);
		PreferencesManager.put(
				"proxyExceptions", excepciones);

		System.out.println("");
		System.out.println("Preferencias actualizadas correctamente.");
    }

	/**
	 * <b>Detailed description of the function:</b> Genera la clave private para acceder a la ubicacion de alamcenamiento de
	 * la contraseña de acceso al proxy de la organizacion.
	 * <b>Return params:</b>
	 * <ul>
	 * 	<li>Clave privada.</li>
	 * </ul> 
	 * @return la clave consturida
	 * @throws NoSuchAlgorithmException Cuando no se indica un algoritmo o el indicado no se encuentra
	 * @throws InvalidKeySpecException Cuando se la clave no esta definida correctamente
	 */
	private static SecretKey getPasswordProtectionKey()
		throws InvalidKeySpecException, NoSuchAlgorithmException {
		final String clave = System.getProperty(PROP_CIPHER_KEY);
		return SecretKeyFactory.getInstance(DEFAULT_CIPHER_ALGO).generateSecret(
				new PBEKeySpec(clave != null ? clave.toCharArray() : PWD_CIPHER_KEY));
	}

    /** 
     * <b>Detailed description of the function:</b> Muestra informacion por consola con indicaciones para ejecutar la aplicacion.
     * <b>Input params:</b>
     * <ul>
     * 	<li>No hay parametros de entrada</li>
     * </ul>
     * <b>Return params:</b>
     * <ul>
     * 	<li>No hay parametros de retorno</li>
     * </ul>
     */
    private static void escribeInfoConsola()
    {
		System.out.println("");
		System.out.println("INFO: 1 único argumento esperado: una cadena entre comillas dobles con los valores separados por dobles pipes: ");
		System.out.println("");
		System.out.println("                 CONFIGURACION||HOST||PUERTO||USUARIO||PASSWORD||EXCEPCIONES ");
		System.out.println("");
		System.out.println("Posibles valores de CONFIGURACION: 0 - Automática; 1 - Sin proxy; 2 - Manual");
		System.out.println("Las excepciones deben ir separadas por pipes: excep1|excep2");
		System.out.println("Deben incluirse todos los dobles pipes aunque sea con valores vacíos. Por ejemplo, una configuración automática sin especificar valores sería: 0|||||||||| ");
		System.out.println("");
		System.out.println("Ejemplos: ");
		System.out.println(" \t\t\t\tjava -cp ConfiguradorProxy-1.0.0.jar es.gob.torlelor.cert.certrequest.MainProxy \"0||||||||||\"");
		System.out.println(" \t\t\t\tjava -cp ConfiguradorProxy-1.0.0.jar es.gob.torlelor.cert.certrequest.MainProxy \"2||host.com||8889||myUser||myPwd||\"");
		System.out.println(" \t\t\t\tjava -cp ConfiguradorProxy-1.0.0.jar es.gob.torlelor.cert.certrequest.MainProxy \"2||host.com||8889||myUser||myPwd||excpe1|excep2|excep3\"");
		System.out.println("");
		System.out.println("");
    }
}
