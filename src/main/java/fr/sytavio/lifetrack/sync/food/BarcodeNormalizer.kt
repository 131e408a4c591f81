package fr.sytavio.lifetrack.sync.food

/**
 * Normalise les bruts lecteurs vers un code EAN-13 ou EAN-8 valide.
 */
object BarcodeNormalizer {
    const val EAN_13 = 13
    const val UPC_A = 12
    const val EAN_8 = 8
    const val UPC_E = 6

    /**
     * Renvoie le code universel, ou null si aucun code valide (absent ou non reconnu).
     */
    fun normalize(raw: String?): String? {
        // Non-digits are dropped before the length check; null becomes an empty string and so
        // returns null.
        var d = raw.orEmpty().filter { it.isDigit() }
        when (d.length) {
            EAN_8, EAN_13 -> Unit
            // The leading 0 makes UPC-A an EAN-13 with the same check digit, because the weights
            // count from the right.
            UPC_A -> d = "0$d"
            else -> return null
        }
        return if (hasValidCheckDigit(d)) d else null
    }

    /**
     * Vrai si [code] (EAN-13 ou EAN-8, digits seuls) a un chiffre de contrôle valide. Somme pondérée
     * 3/1 des chiffres hors clé, en partant de celui qui précède la clé (poids 3) ; la clé vaut
     * `(10 - somme % 10) % 10` et doit égaler le dernier chiffre du code. Faux pour toute autre
     * longueur ou un caractère non numérique, sans exception.
     */
    fun hasValidCheckDigit(code: String): Boolean {
        if (code.length != EAN_13 && code.length != EAN_8) return false
        if (!code.all { it.isDigit() }) return false
        val key = code.last().digitToInt()
        val body = code.dropLast(1)
        // Example: body 1234567 reversed and weighted 3,1,3,… sums to 60, so the key is 0 and
        // 12345670 is valid.
        val sum = body.reversed().mapIndexed { i, c -> c.digitToInt() * if (i % 2 == 0) 3 else 1 }.sum()
        return (10 - sum % 10) % 10 == key
    }

    /**
     * Vrai si le brut filtré chiffres a une longueur d'un code complet (EAN-8, UPC-A, EAN-13).
     */
    fun looksComplete(raw: String): Boolean =
        raw.count { it.isDigit() } in setOf(EAN_8, EAN_13 - 1, EAN_13)
}
