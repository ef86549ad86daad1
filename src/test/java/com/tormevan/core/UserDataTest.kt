/*
 * Tests the notification, playback progress and live TV calls of TormevanRepository for a new user
 * on the reset stub. Notification and progress calls take the session token; the live channel and
 * EPG reads run without it.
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

/** Notifications, resume and live TV. */
@RunWith(RobolectricTestRunner::class)
class UserDataTest {
    private val repo by lazy { TormevanRepository() }

    @Before fun backend() = useTestBackend()

    @Test fun notificationsReadMarksAndPushTokens() = runBlocking {
        val token = signIn().token!!
        fun unread() = runBlocking { repo.getUnreadNotificationsCount(token).getOrThrow().count }
        // A new user starts with three unread notifications, newest id first.
        assertEquals(listOf(3, 2, 1), repo.getNotifications(token).getOrThrow().notifications.map { it.id })
        assertEquals(3, unread())
        // Marking id 2 flips only that entry and lowers the count by one; marking all brings it to
        // 0.
        repo.markNotificationRead(token, 2).getOrThrow()
        assertEquals(listOf(false, true, false), repo.getNotifications(token).getOrThrow().notifications.map { it.isRead })
        assertEquals(2, unread())
        repo.markAllNotificationsRead(token).getOrThrow()
        assertEquals(0, unread())
        // Registering attaches the push token to the signed-in user; unregistering takes only the
        // push token.
        repo.registerFcmToken(token, "fcm-tv-1").getOrThrow()
        assertEquals(setOf("fcm-tv-1"), BackendStub.fcmTokensOf("bia@tormevan.test"))
        repo.unregisterFcmToken("fcm-tv-1").getOrThrow()
        assertEquals(emptySet<String>(), BackendStub.fcmTokensOf("bia@tormevan.test"))
    }

    @Test fun progressAndContinueWatching() = runBlocking {
        val token = signIn().token!!
        repo.setProgress(token, 501, 600).getOrThrow()
        repo.setProgress(token, 604, 120).getOrThrow()
        assertEquals(600, repo.getProgress(token, 501).getOrThrow().positionSeconds)
        // A video with no saved progress reads as position 0, not a failure.
        assertEquals(0, repo.getProgress(token, 502).getOrThrow().positionSeconds)
        val items = repo.getContinueWatching(token).getOrThrow()
        // Progress is saved per video id but listed per content: video 501 appears as movie 101,
        // and video 604 as episode 404 of series 201, season 2, episode 1, with the 120 seconds
        // saved.
        assertEquals(listOf(404 to "episode", 101 to "movie"), items.map { it.contentId to it.contentType })
        val ep = items[0]
        assertEquals(listOf(201, 2, 1, 120), listOf(ep.seriePostId, ep.seasonNumber, ep.episodeNumber, ep.positionSeconds))
    }

    @Test fun liveChannelsAndEpg() = runBlocking {
        val live = repo.getLiveChannels().getOrThrow()
        assertEquals((1..6).toList(), live.channels.map { it.id })
        assertEquals(listOf("Notícias", "Esportes", "Filmes", "Infantil"), live.categories)
        // Channel 1 has two EPG entries; channel 6 has none and yields an empty list.
        assertEquals(listOf("Bom Dia Brasil", "Jornal do Meio-Dia"), repo.getLiveEpg(1).getOrThrow().map { it.title })
        assertEquals(emptyList<Any>(), repo.getLiveEpg(6).getOrThrow())
    }
}
