/*
 * Checks that MainProxy turns one "||"-separated argument into proxy preferences and refuses
 * malformed input. The first test calls main in-process and reads the values back from the
 * package's user preferences node. The second runs main in child JVMs and checks exit codes, the
 * usage text and that nothing was stored. Both point the preferences root under target/.
 */
package es.gob.torlelor.cert.certrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.junit.Test;

/**
 * <b>Detailed description of the function:</b> Pruebas de {@link MainProxy}, con las preferencias de usuario bajo target/.
 */
public class MainProxyTest {

	static {
		// Set in a static initializer so it is in place before any test first touches Preferences.
		System.setProperty("java.util.prefs.userRoot", new File("target/prefs").getAbsolutePath());
	}

	/** Configuracion manual: guarda los seis valores y la contraseña cifrada se descifra con los datos de MainProxy. */
	@Test
	public void guardaConfiguracionManual() throws Exception {
		// The last field keeps its single "|", so only "||" may split fields.
		MainProxy.main(new String[] { "2||proxy.local||3128||ana||s3cr3t ñ||intranet|*.local" });

		final Preferences prefs = Preferences.userNodeForPackage(PreferencesManager.class);
		assertEquals("2", prefs.get("proxySelected", null));
		assertEquals("proxy.local", prefs.get("proxyHost", null));
		assertEquals("3128", prefs.get("proxyPort", null));
		assertEquals("ana", prefs.get("proxyUsername", null));
		assertEquals("intranet|*.local", prefs.get("proxyExceptions", null));

		// The password is stored encrypted, so it is decrypted before comparing.
		assertEquals("s3cr3t ñ", descifra("CHANGEME", prefs.get("proxyPassword", null)));

		// Con la propiedad claveCifradoProxy se cifra con esa clave y no con la fija
		System.setProperty("claveCifradoProxy", "otra clave");
		try {
			MainProxy.main(new String[] { "2||proxy.local||3128||ana||s3cr3t ñ||" });
		} finally {
			// Cleared in finally so the override cannot leak into later code if main throws.
			System.clearProperty("claveCifradoProxy");
		}
		assertEquals("s3cr3t ñ", descifra("otra clave", prefs.get("proxyPassword", null)));
	}

	private static String descifra(final String clave, final String cifrada) throws Exception {
		// Salt is the first 8 bytes of this 16-byte IV, with 10000 iterations; these must match
		// how MainProxy encrypts or the assertion fails.
		final byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8 };
		final Cipher cipher = Cipher.getInstance("PBEWithHmacSHA256AndAES_128");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_128").generateSecret(new PBEKeySpec(clave.toCharArray())),
				new PBEParameterSpec(Arrays.copyOf(iv, 8), 10000, new IvParameterSpec(iv)));
		return new String(cipher.doFinal(Base64.getDecoder().decode(cifrada)), StandardCharsets.UTF_8);
	}

	/** Entrada erronea: muestra la ayuda, sale con el codigo correspondiente y no guarda ningun valor. */
	@Test
	public void rechazaEntradaErronea() throws Exception {
		final File raiz = new File("target/prefs-error").getAbsoluteFile();
		// Empty, blank and two-argument input expect 254; a three-field entry expects 253.
		final String[][] casos = { {}, { " " }, { "a", "b" }, { "2||host||8889" } };
		final int[] codigos = { 254, 254, 254, 253 };
		for (int i = 0; i < casos.length; i++) {
			// A child JVM lets the exit status come back through waitFor without ending the test
			// run.
			final List<String> comando = new ArrayList<>(Arrays.asList(
					new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Djava.util.prefs.userRoot=" + raiz, "-cp", new File("target/classes").getAbsolutePath(),
					MainProxy.class.getName()));
			comando.addAll(Arrays.asList(casos[i]));
			final File log = new File("target/salida-error.txt");
			// Errors go to the same log, so the usage text is found on either stream.
			final Process proceso = new ProcessBuilder(comando).redirectErrorStream(true).redirectOutput(log).start();
			assertEquals(Arrays.toString(casos[i]), codigos[i], proceso.waitFor());
			final String salida = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			assertTrue(salida.contains("CONFIGURACION||HOST||PUERTO||USUARIO||PASSWORD||EXCEPCIONES"));
		}
		final File nodo = new File(raiz, ".java/.userPrefs/es/gob/torlelor/cert/certrequest/prefs.xml");
		// Passes when the prefs file is absent or holds no entry.
		assertFalse(nodo.exists() && new String(Files.readAllBytes(nodo.toPath()), StandardCharsets.UTF_8).contains("<entry"));
	}
}
