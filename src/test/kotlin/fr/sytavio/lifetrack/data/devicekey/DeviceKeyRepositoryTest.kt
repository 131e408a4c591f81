/*
 * Tests the device key lifecycle. create returns the plaintext key together with its record, and
 * the plaintext starts with the record's prefix. A revoked key stays in the list, flagged as
 * revoked.
 */
package fr.sytavio.lifetrack.data.devicekey

import fr.sytavio.lifetrack.data.DataModule
import fr.sytavio.lifetrack.data.DataResult
import fr.sytavio.lifetrack.data.ServerTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceKeyRepositoryTest : ServerTest() {

    @Test
    fun aKeyIsShownOnceListedAndRevoked() = runBlocking {
        val keys = DataModule.deviceKeyRepository(context)
        val created = (keys.create("Tablette") as DeviceKeyWriteResult.Ok).value
        assertTrue(created.plaintext.startsWith(created.key.keyPrefix))
        val other = (keys.create("Montre") as DeviceKeyWriteResult.Ok).value.key

        assertEquals(DeviceKeyWriteResult.Ok(Unit), keys.revoke(created.key.id))

        val listed = (keys.keys() as DataResult.Success).value
        // "Montre" was created second yet is listed first, so the listing is newest first. The
        // revoked "Tablette" comes last.
        assertEquals(listOf(other.id, created.key.id), listed.map { it.id })
        assertTrue(listed.last().isRevoked)
    }
}
