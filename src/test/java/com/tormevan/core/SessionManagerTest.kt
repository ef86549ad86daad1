/*
 * Tests SessionManager's stored login and plan, the display-name fallback and the plan gates for
 * requests. Each session() call builds a new SessionManager on the application context, so a value
 * read through a fresh instance shows the state outlives the instance that wrote it.
 */
package com.tormevan.core

import androidx.test.core.app.ApplicationProvider
import com.tormevan.backend.BackendStub
import com.tormevan.core.data.model.User
import com.tormevan.core.data.repository.TormevanRepository
import com.tormevan.core.session.SessionManager
import com.tormevan.useTestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    private fun session() = SessionManager(ApplicationProvider.getApplicationContext())

    @Before fun backend() = useTestBackend()

    @Test fun loginAndPlanAreSavedAndLogoutClearsThem() = runBlocking {
        val repo = TormevanRepository()
        val login = repo.login("ana@tormevan.test", "senha1234").getOrThrow()
        BackendStub.grantPlan("ana@tormevan.test", "premium")
        val sub = repo.getSubscription(login.token).getOrThrow()
        // Token, user and plan are saved on one instance and read back through another.
        session().run { saveUser(login.token, login.user); savePlan(sub.planSlug, sub.planName, sub.status) }
        val s = session()
        assertEquals(login.token, s.token)
        assertEquals("Ana Souza" to "ana@tormevan.test", s.getUser()?.fullName to s.getUser()?.email)
        assertTrue(s.isSubscribed && s.canRequestSeries())
        s.logout()
        // logout clears login, subscription and the movie gate together.
        assertEquals(listOf(false, false, false), listOf(s.isLoggedIn, s.isSubscribed, s.canRequestMovies()))
        assertNull(s.getUser())
    }

    @Test fun fullNameFallsBackToUsername() {
        val s = session()
        s.saveUser("t", User(1, "bia", "subscriber", null, "bia@tormevan.test"))
        assertEquals("bia", s.userName)
        // A blank full name is treated like a missing one.
        s.saveUser("t", User(1, "bia", "subscriber", "  ", "bia@tormevan.test"))
        assertEquals("bia", s.userName)
    }

    @Test fun planGatesEachSlugAndStatus() {
        val s = session()
        // Sets the plan fields directly and returns the movie and series gates as a pair.
        fun gates(slug: String?, status: String?): Pair<Boolean, Boolean> {
            s.planSlug = slug; s.planStatus = status
            return s.canRequestMovies() to s.canRequestSeries()
        }
        // Premium and active opens both gates and plus only movies; basic, any status other than
        // active, or a null slug closes both.
        assertEquals(true to true, gates("premium", "active"))
        assertEquals(true to false, gates("plus", "active"))
        assertEquals(false to false, gates("basic", "active"))
        assertEquals(false to false, gates("premium", "expired"))
        assertEquals(false to false, gates(null, "active"))
    }
}
