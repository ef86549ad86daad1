/*
 * Checks the account, subscription and title-request calls of TormevanRepository against the
 * stubbed backend, which is reset before every test. Failures are read through the Result's
 * exception message, so the assertions pin down the error text the repository surfaces, including
 * HTTP codes such as 401, 403 and 409.
 */
package com.tormevan.core

import com.tormevan.backend.BackendStub
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.signIn
import com.tormevan.useTestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val repo by lazy { TormevanRepository() }
    /**
     * Message of the failure, or null on success; tests add !! where a failure is expected.
     */
    private fun <T> Result<T>.error() = exceptionOrNull()?.message

    @Before fun backend() = useTestBackend()

    @Test fun registerLogInReadAndGet401WithoutToken() = runBlocking {
        val reg = repo.register("Bia Lima", "bia@tormevan.test", "senha1234").getOrThrow()
        val login = repo.login("bia@tormevan.test", "senha1234").getOrThrow()
        assertEquals(reg.user, login.user)
        // Each login issues a fresh token while returning the same user record that registration
        // gave.
        assertNotEquals(reg.token, login.token)
        assertEquals(10, repo.getHome().getOrThrow().trending.size)
        assertEquals("Maré Alta", repo.getMedia(114).getOrThrow().title)
        // An empty token is refused with an error mentioning 401.
        assertTrue(repo.getProfile("").error()!!.contains("401"))
    }

    @Test fun loginProfileAndRefusals() = runBlocking {
        val ana = repo.login("ana@tormevan.test", "senha1234").getOrThrow()
        val profile = repo.getProfile(ana.token).getOrThrow()
        assertEquals("Ana Souza" to "ana", profile.fullName to profile.username)
        assertEquals("Invalid credentials", repo.login("ana@tormevan.test", "errada12").error())
        // The address already exists in different case, so the email check is case-insensitive and
        // the refusal mentions "já cadastrado".
        assertTrue(repo.register("Ana", "ANA@tormevan.test", "senha1234").error()!!.contains("já cadastrado"))
    }

    @Test fun subscriptionComesFromARedeemedCode() = runBlocking {
        val token = signIn().token!!
        // A new user has no subscription until a code is redeemed, and the same code fails on a
        // second use.
        assertTrue(repo.getSubscription(token).isFailure)
        assertEquals(listOf("basic", "plus", "premium"), repo.getPlans().getOrThrow().map { it.slug })
        BackendStub.createRedeemCode("TV-PLUS-1", "plus")
        assertEquals("Plus", repo.redeemCode(token, "TV-PLUS-1").getOrThrow().planName)
        val sub = repo.getSubscription(token).getOrThrow()
        assertEquals("active" to "plus", sub.status to sub.planSlug)
        assertTrue(repo.redeemCode(token, "TV-PLUS-1").isFailure)
    }

    @Test fun tmdbSearchCatalogCheckAndSendRequest() = runBlocking {
        val token = signIn().token!!
        assertEquals(listOf(9201, 7501, 7502), repo.tmdbSearch("fronteira", "tv").getOrThrow().results.map { it.tmdbId })
        // Each TMDB id, keyed as a string, maps to its flags in the order available, upcoming,
        // requested.
        fun states() = runBlocking { repo.catalogCheck(token, listOf(9101, 7001, 7003)).getOrThrow() }
            .mapValues { (_, c) -> listOf(c.available, c.upcoming, c.requested) }
        assertEquals(mapOf("9101" to listOf(true, false, false), "7001" to listOf(false, true, false),
            "7003" to listOf(false, false, false)), states())
        // Requesting needs a plan: 403 before grantPlan, success once it is granted, then 409 for
        // a repeat of the same id, which is now marked requested.
        assertTrue(repo.sendRequest(token, 7003, "movie", "O Grande Assalto", null).error()!!.contains("403"))
        BackendStub.grantPlan("bia@tormevan.test", "plus")
        repo.sendRequest(token, 7003, "movie", "O Grande Assalto", "/assalto.jpg").getOrThrow()
        assertTrue(repo.sendRequest(token, 7003, "movie", "O Grande Assalto", null).error()!!.contains("409"))
        assertEquals(listOf(false, false, true), states()["7003"])
    }
}
