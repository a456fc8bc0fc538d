/*
 * Stand-in for the KNIME API (not KNIME's code): the flat, map-backed store shared by NodeSettings and
 * ModelContent.
 */
package org.knime.core.node;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The store is one flat map. Unlike KNIME's configs, it cannot hold child configs, so keys never
 * form a tree.
 */
abstract class ConfigMap {

	private final String key;

	private final Map<String, Object> values = new LinkedHashMap<>();

	ConfigMap(final String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public boolean containsKey(final String k) {
		return values.containsKey(k);
	}

	public Set<String> keySet() {
		return values.keySet();
	}

	/** Copies every entry of the other store into this one. */
	public void copyFrom(final ConfigMap other) {
		values.putAll(other.values);
	}

	private Object get(final String k, final Class<?> type) throws InvalidSettingsException {
		if (!values.containsKey(k)) {
			throw new InvalidSettingsException("Config for key \"" + k + "\" not found.");
		}
		final Object value = values.get(k);
		if (value != null && !type.isInstance(value)) {
			throw new InvalidSettingsException(
					"Config for key \"" + k + "\" is a " + value.getClass().getSimpleName() + ", not a " + type.getSimpleName() + ".");
		}
		return value;
	}

	private Object get(final String k, final Class<?> type, final Object def) {
		try {
			return values.containsKey(k) ? get(k, type) : def;
		} catch (InvalidSettingsException e) {
			return def;
		}
	}

	public String getString(final String k) throws InvalidSettingsException {
		return (String) get(k, String.class);
	}

	public String getString(final String k, final String def) {
		return (String) get(k, String.class, def);
	}

	public String[] getStringArray(final String k) throws InvalidSettingsException {
		final String[] value = (String[]) get(k, String[].class);
		return value == null ? null : value.clone();
	}

	public String[] getStringArray(final String k, final String... def) {
		final String[] value = (String[]) get(k, String[].class, def);
		return value == null ? null : value.clone();
	}

	public boolean getBoolean(final String k) throws InvalidSettingsException {
		return notNull(k, (Boolean) get(k, Boolean.class));
	}

	public boolean getBoolean(final String k, final boolean def) {
		final Boolean value = (Boolean) get(k, Boolean.class, def);
		return value == null ? def : value;
	}

	public int getInt(final String k) throws InvalidSettingsException {
		return notNull(k, (Integer) get(k, Integer.class));
	}

	public int getInt(final String k, final int def) {
		final Integer value = (Integer) get(k, Integer.class, def);
		return value == null ? def : value;
	}

	public long getLong(final String k) throws InvalidSettingsException {
		return notNull(k, (Long) get(k, Long.class));
	}

	public long getLong(final String k, final long def) {
		final Long value = (Long) get(k, Long.class, def);
		return value == null ? def : value;
	}

	public double getDouble(final String k) throws InvalidSettingsException {
		return notNull(k, (Double) get(k, Double.class));
	}

	public double getDouble(final String k, final double def) {
		final Double value = (Double) get(k, Double.class, def);
		return value == null ? def : value;
	}

	/**
	 * Reads a value stored with addPassword, decrypted with the same encryption key. A plain string
	 * stored under the key (as in settings written before it was stored encrypted) is returned as it is.
	 */
	public String getPassword(final String k, final String encryptionKey) throws InvalidSettingsException {
		final Object value = values.get(k);
		return value instanceof Encrypted e ? e.decrypt(encryptionKey) : getString(k);
	}

	public String getPassword(final String k, final String encryptionKey, final String def) {
		try {
			return values.containsKey(k) ? getPassword(k, encryptionKey) : def;
		} catch (InvalidSettingsException e) {
			return def;
		}
	}

	private static <T> T notNull(final String k, final T value) throws InvalidSettingsException {
		if (value == null) {
			throw new InvalidSettingsException("Config for key \"" + k + "\" is null.");
		}
		return value;
	}

	public void addString(final String k, final String value) {
		values.put(k, value);
	}

	/** Stores the value encrypted (AES-GCM, keyed by the encryption key), so it is never held as plain text. */
	public void addPassword(final String k, final String encryptionKey, final String value) {
		values.put(k, value == null ? null : Encrypted.encrypt(encryptionKey, value));
	}

	public void addStringArray(final String k, final String... value) {
		values.put(k, value == null ? null : value.clone());
	}

	public void addBoolean(final String k, final boolean value) {
		values.put(k, value);
	}

	public void addInt(final String k, final int value) {
		values.put(k, value);
	}

	public void addLong(final String k, final long value) {
		values.put(k, value);
	}

	public void addDouble(final String k, final double value) {
		values.put(k, value);
	}

	/** Stores a value given as text, in the type of the value already stored under the key (String if none). */
	public void addParsed(final String k, final String text) {
		final Object old = values.get(k);
		if (old instanceof Boolean) {
			addBoolean(k, Boolean.parseBoolean(text));
		} else if (old instanceof Integer) {
			addInt(k, Integer.parseInt(text));
		} else if (old instanceof Long) {
			addLong(k, Long.parseLong(text));
		} else if (old instanceof Double) {
			addDouble(k, Double.parseDouble(text));
		} else if (old instanceof String[]) {
			addStringArray(k, text.isEmpty() ? new String[0] : text.split(",", -1));
		} else {
			addString(k, text);
		}
	}

	/**
	 * An encrypted value: the IV followed by the cipher text, in Base64. The IV is derived from the value, so the
	 * same value saves to the same text and settings that did not change compare equal.
	 */
	private record Encrypted(String text) {

		static Encrypted encrypt(final String encryptionKey, final String value) {
			final byte[] plain = value.getBytes(StandardCharsets.UTF_8);
			final byte[] iv;
			try {
				final Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(encryptionKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
				iv = Arrays.copyOf(mac.doFinal(plain), 12);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			final byte[] cipherText = crypt(Cipher.ENCRYPT_MODE, encryptionKey, iv, plain);
			return new Encrypted(Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cipherText.length)
					.put(iv).put(cipherText).array()));
		}

		String decrypt(final String encryptionKey) throws InvalidSettingsException {
			final byte[] bytes = Base64.getDecoder().decode(text);
			try {
				return new String(crypt(Cipher.DECRYPT_MODE, encryptionKey, Arrays.copyOf(bytes, 12),
						Arrays.copyOfRange(bytes, 12, bytes.length)), StandardCharsets.UTF_8);
			} catch (IllegalStateException e) {
				throw new InvalidSettingsException("Password could not be decrypted: " + e.getCause().getMessage());
			}
		}

		private static byte[] crypt(final int mode, final String encryptionKey, final byte[] iv, final byte[] input) {
			try {
				final byte[] key = MessageDigest.getInstance("SHA-256").digest(encryptionKey.getBytes(StandardCharsets.UTF_8));
				final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
				return cipher.doFinal(input);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String toString() {
			return text;
		}
	}

	@Override
	public String toString() {
		return values.entrySet().stream()
				.map(e -> e.getKey() + "=" + (e.getValue() instanceof String[] a ? Arrays.toString(a) : e.getValue()))
				.collect(Collectors.joining("\n"));
	}
}
