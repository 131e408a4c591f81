// A stand-in for the device's "AndroidKeyStore" JCA provider, for tests and for running the app
// here: Robolectric has none (KeyStoreException: AndroidKeyStore not found), so security-crypto's
// MasterKey and Tink's Android keystore KMS client could not create or load their master key.
// This provider keeps real AES keys in memory under the KeyGenParameterSpec alias and hands them
// out as plain SecretKeySpec, which the JDK's default "AES/GCM/NoPadding" Cipher accepts.
package fr.sytavio.lifetrack.stubs

import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/**
 * Install once per JVM (tests and the app's start): `FakeAndroidKeyStore.install()`. Keys live as
 * long as the JVM; [clear] forgets them.
 */
object FakeAndroidKeyStore {
    const val NAME = "AndroidKeyStore"

    internal val keys = ConcurrentHashMap<String, Pair<SecretKey, Date>>()

    /** Registers the provider under "AndroidKeyStore" unless one is already there; true when this call added it. */
    @JvmStatic
    fun install(): Boolean = synchronized(this) {
        if (Security.getProvider(NAME) != null) return false
        Security.addProvider(Provider())
        true
    }

    /** Forgets every key (a fresh device). */
    @JvmStatic
    fun clear() = keys.clear()

    private class Provider : java.security.Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore") {
        init {
            putService(object : Service(this, "KeyStore", NAME, KeyStoreImpl::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = KeyStoreImpl()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesKeyGenerator::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesKeyGenerator()
            })
        }
    }

    /** The "AndroidKeyStore" KeyStore: secret-key entries only, nothing to load or store. */
    private class KeyStoreImpl : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException("AndroidKeyStore cannot be stored")
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.first
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it.first) }
        override fun engineEntryInstanceOf(alias: String, entryClass: Class<out KeyStore.Entry>): Boolean =
            keys.containsKey(alias) && entryClass.isAssignableFrom(KeyStore.SecretKeyEntry::class.java)
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.second
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            val secret = key as? SecretKey ?: throw KeyStoreException("only secret keys are supported")
            keys[alias] = SecretKeySpec(secret.encoded, secret.algorithm) to Date()
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("protected key bytes are not supported")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("certificates are not supported")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = keys.containsKey(alias)
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
    }

    /**
     * KeyGenerator "AES" of the provider: init takes an android.security.keystore.KeyGenParameterSpec
     * (read reflectively, so a spec from any class loader works), generateKey stores a random key
     * under the spec's alias and returns it.
     */
    private class AesKeyGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) =
            throw InvalidAlgorithmParameterException("AndroidKeyStore keys need a KeyGenParameterSpec")

        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            if (params == null || generateSequence<Class<*>>(params.javaClass) { it.superclass }
                    .none { it.name == "android.security.keystore.KeyGenParameterSpec" }
            ) {
                throw InvalidAlgorithmParameterException("expected android.security.keystore.KeyGenParameterSpec, got $params")
            }
            val name = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String?
            if (name.isNullOrEmpty()) throw InvalidAlgorithmParameterException("empty keystore alias")
            val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
            val wanted = if (size > 0) size else 256
            if (wanted !in setOf(128, 192, 256)) throw InvalidAlgorithmParameterException("unsupported AES key size $wanted")
            alias = name
            bits = wanted
            if (random != null) this.random = random
        }

        override fun engineGenerateKey(): SecretKey {
            val name = alias ?: throw IllegalStateException("KeyGenerator not initialised with a KeyGenParameterSpec")
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            keys[name] = key to Date()
            return key
        }
    }
}
