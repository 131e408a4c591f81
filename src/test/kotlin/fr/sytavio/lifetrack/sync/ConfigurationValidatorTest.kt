/*
 * Checks device key validation. The key shape the server issues is accepted even with surrounding
 * spaces. A key without the prefix, or with an inner space, is DEVICE_KEY_MALFORMED, and blank
 * input is DEVICE_KEY_EMPTY.
 */
package fr.sytavio.lifetrack.sync

import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigurationValidatorTest {
    @Test
    fun aDeviceKeyAsTheServerIssuesItIsAcceptedAndAnythingElseIsMalformed() {
        assertEquals(emptyList<ConfigurationProblem>(), ConfigurationValidator.validateDeviceKey(" ltk_a1b2c3d4_Xy-9z "))
        assertEquals(listOf(ConfigurationProblem.DEVICE_KEY_MALFORMED), ConfigurationValidator.validateDeviceKey("a1b2c3d4"))
        assertEquals(listOf(ConfigurationProblem.DEVICE_KEY_MALFORMED), ConfigurationValidator.validateDeviceKey("ltk_ has space"))
        assertEquals(listOf(ConfigurationProblem.DEVICE_KEY_EMPTY), ConfigurationValidator.validateDeviceKey("  "))
    }
}
