/*
 * Builds the top-level TV shell: a NavHost of app screens wrapped in a collapsed side rail, a
 * slide-in drawer overlay and a logo. The start route is chosen once from the session's login
 * state. The current back stack route then decides whether the rail shows: it is hidden on the
 * player and auth routes and while the live screen reports fullscreen. A root key handler turns
 * D-pad Left past the content's left edge into opening the drawer and Right into closing it. Two
 * FocusRequesters move focus between the drawer's selected item and the NavHost, and navigation
 * callbacks built here are handed down to the destination wrappers.
 */
package com.tormevan.tv.ui.nav

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Icon
import androidx.tv.material3.SelectableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.tormevan.core.data.model.Media
import com.tormevan.core.session.SessionManager
import com.tormevan.tv.R
import com.tormevan.tv.ui.detail.DetailTvScreen
import com.tormevan.tv.ui.home.HomeTvScreen
import com.tormevan.tv.ui.live.LiveTvScreen
import com.tormevan.tv.ui.login.LoginTvScreen
import com.tormevan.tv.ui.login.RegisterTvScreen
import com.tormevan.tv.ui.movies.MoviesTvScreen
import com.tormevan.tv.ui.profile.ProfileTvScreen
import com.tormevan.tv.ui.search.SearchTvScreen
import com.tormevan.tv.ui.series.SeriesTvScreen
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed

private const val LOGIN_ROUTE = "login"
private const val REGISTER_ROUTE = "register"
/**
 * Template registered for the player destination and also compared with the current route to
 * detect the player, so both uses must stay identical; playerRoute builds the concrete paths that
 * fill it in.
 */
private const val PLAYER_ROUTE = "player/{mediaId}/{episodeId}?title={title}"

/**
 * Case-insensitive match against four spellings; any other value, an empty one included, is
 * treated as a film, e.g. "Series" gives true and "movie" gives false.
 */
private fun isSeriesType(type: String): Boolean =
    type.equals("serie", ignoreCase = true) ||
        type.equals("series", ignoreCase = true) ||
        type.equals("tv", ignoreCase = true) ||
        type.equals("show", ignoreCase = true)

/**
 * A blank title is replaced before encoding, so the query argument is never empty. Uri.encode
 * keeps spaces, '&', '?' and '/' in titles from breaking the route, e.g. (12, 0, "A & B") gives
 * "player/12/0?title=A%20%26%20B".
 */
private fun playerRoute(mediaId: Int, episodeId: Int, title: String): String =
    "player/$mediaId/$episodeId?title=${Uri.encode(title.ifBlank { "Tormevan" })}"

/**
 * Shell TV com rail lateral colapsado (inicia fechado). Aberto por overlay no rail lateral ou
 * por navegação D-pad além da borda esquerda do conteúdo; fechado por seleção, Back ou D-pad Direita.
 */
@Composable
fun MainTvScreen() {
    val context = LocalContext.current
    // Both the session and the start route are remembered once, so a later login or logout does
    // not change the graph's start; those moves go through navigateClearingBackStack instead.
    val session = remember { SessionManager(context) }
    val startDestination = remember {
        if (session.isLoggedIn) TvDestination.Home.route else LOGIN_ROUTE
    }
    val navController = rememberNavController()
    val drawerOpen = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val railFocusRequester = remember { FocusRequester() }
    val contentFocusRequester = remember { FocusRequester() }
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Before the back stack has an entry this falls back to startDestination, so rail visibility
    // is already right on the first frame. Destination routes are templates such as "detail/{id}",
    // so only argument-free routes can match a TvDestination route.
    val currentRoute = navBackStackEntry?.destination?.route ?: startDestination
    val isPlayerRoute = currentRoute == PLAYER_ROUTE
    val isAuthRoute = currentRoute == LOGIN_ROUTE || currentRoute == REGISTER_ROUTE
    val showShellChrome = !isPlayerRoute && !isAuthRoute
    // Written by the live screen through onLiveFullscreenChange; while true the rail and drawer
    // are removed even though the shell chrome would otherwise show.
    val isLiveFullscreen = remember { mutableStateOf(false) }
    val showRail = showShellChrome && !isLiveFullscreen.value

    // Whenever the rail goes away, the drawer is forced closed so it cannot pop back open when the
    // rail returns.
    LaunchedEffect(showRail) {
        if (!showRail) drawerOpen.value = false
    }

    val onMediaClick: (Media) -> Unit = { media ->
        navController.navigate("detail/${media.id}")
    }
    val onPlay = { id: Int, episodeId: Int, title: String ->
        navController.navigate(playerRoute(id, episodeId, title))
    }
    // Only items whose type passes isSeriesType open the detail page; everything else plays
    // straight away with episode 0.
    val onPlayClick: (Media) -> Unit = { media ->
        if (isSeriesType(media.type)) {
            // Séries / episódicos: abrir o detalhe para escolher temporada e episódio.
            navController.navigate("detail/${media.id}")
        } else {
            onPlay(media.id, 0, media.title)
        }
    }

    // Focus goes back to the NavHost. requestFocus can throw when the requester is not attached to
    // a node, and runCatching swallows that.
    fun closeDrawer() {
        drawerOpen.value = false
        runCatching { contentFocusRequester.requestFocus() }
    }

    // Keyed on the drawer state, so focus moves to the selected drawer item only after the
    // recomposition that adds the drawer. On a route with no matching TvDestination no item holds
    // railFocusRequester, and runCatching absorbs the failure.
    LaunchedEffect(drawerOpen.value) {
        if (drawerOpen.value) {
            runCatching { railFocusRequester.requestFocus() }
        }
    }

    // Enabled only while the drawer is open, so otherwise Back reaches the NavHost and pops
    // screens as usual.
    BackHandler(enabled = drawerOpen.value) { closeDrawer() }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown || !showRail) {
                    // A preview handler sees keys before the focused child does. Key-up events,
                    // and every key while the rail is hidden, pass through untouched.
                    return@onPreviewKeyEvent false
                }
                when (keyEvent.key) {
                    // Right is consumed only to close an open drawer; with the drawer closed it
                    // returns false so screens keep their normal Right navigation.
                    Key.DirectionRight -> {
                        if (drawerOpen.value) {
                            closeDrawer()
                            return@onPreviewKeyEvent true
                        }
                        false
                    }
                    Key.DirectionLeft -> {
                        if (!drawerOpen.value) {
                            // Focus is first moved left inside the content, and the drawer opens
                            // only when nothing lies further left. The collapsed rail icons are
                            // not focusable, so they never catch this move. The key is consumed
                            // either way, because focus has already been handled.
                            val moved = focusManager.moveFocus(FocusDirection.Left)
                            if (!moved) {
                                drawerOpen.value = true
                            }
                            return@onPreviewKeyEvent true
                        }
                        // With the drawer open, Left is left to the drawer's own items.
                        false
                    }
                    else -> false
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The collapsed rail is a fixed 72dp column of icons; it disappears entirely with
            // showRail.
            if (showRail) {
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(72.dp)
                        .background(XtBackground)
                        .padding(vertical = 16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Tapping any collapsed icon only opens the drawer and never navigates; the
                    // route highlight comes from comparing currentRoute.
                    TvDestination.entries.forEach { destination ->
                        CollapsedIcon(
                            destination = destination,
                            selected = currentRoute == destination.route,
                            onClick = { drawerOpen.value = true },
                        )
                    }
                }
            }

            // weight(1f) gives the content whatever width is left: everything beside the 72dp
            // rail, or the full width when the rail is hidden.
            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                MainContent(
                    navController = navController,
                    startDestination = startDestination,
                    contentFocusRequester = contentFocusRequester,
                    onMediaClick = onMediaClick,
                    onPlay = onPlay,
                    onPlayClick = onPlayClick,
                    onLiveFullscreenChange = { isLiveFullscreen.value = it },
                )
            }
        }

        // The drawer is drawn after the Row inside the Box, so it overlays the rail and content.
        // It slides in from one full width to the left over 200ms and is removed at once on exit.
        AnimatedVisibility(
            visible = drawerOpen.value && showRail,
            enter = slideInHorizontally(
                initialOffsetX = { -it },
                animationSpec = tween(200, easing = FastOutSlowInEasing),
            ),
            exit = ExitTransition.None,
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // A half-transparent scrim over the whole screen. It is focusable so it can take
                // key events; a click, Back, Escape or Right closes the drawer.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f))
                        .focusable()
                        .clickable { closeDrawer() }
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.type != KeyEventType.KeyDown) return@onKeyEvent false
                            when (keyEvent.key) {
                                Key.Back, Key.Escape -> {
                                    closeDrawer()
                                    true
                                }
                                Key.DirectionRight -> {
                                    closeDrawer()
                                    true
                                }
                                else -> false
                            }
                        },
                )
                // The 280dp panel is composed after the scrim, so within its area it sits on top
                // and receives clicks and focus before the scrim.
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .width(280.dp)
                        .clip(RectangleShape)
                        .background(XtBackground)
                        .padding(horizontal = 12.dp, vertical = 16.dp)
                        .selectableGroup(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TvDestination.entries.forEach { destination ->
                        val selected = currentRoute == destination.route
                        // Only the item for the current route carries railFocusRequester, so
                        // opening the drawer lands focus on the page already shown.
                        val focusModifier = if (selected) {
                            Modifier.focusRequester(railFocusRequester)
                        } else {
                            Modifier
                        }
                        // Selecting an item closes the drawer and navigates only when the route
                        // differs; launchSingleTop keeps a second copy of the same destination off
                        // the top of the stack. Focus then returns to the content.
                        ExpandedRailItem(
                            destination = destination,
                            selected = selected,
                            onClick = {
                                drawerOpen.value = false
                                if (currentRoute != destination.route) {
                                    navController.navigate(destination.route) {
                                        launchSingleTop = true
                                    }
                                }
                                runCatching { contentFocusRequester.requestFocus() }
                            },
                            modifier = focusModifier,
                        )
                    }
                }
            }
        }

        // Drawn last so the logo sits above the rail's top-left corner, and it shares the rail's
        // visibility.
        if (showRail) {
            FixedLogo(Modifier.align(Alignment.TopStart))
        }
    }
}

/**
 * Hosts the navigation graph. contentFocusRequester is attached to the NavHost, so the shell's
 * focus requests land inside whichever screen is shown.
 */
@Composable
private fun MainContent(
    navController: NavHostController,
    startDestination: String,
    contentFocusRequester: FocusRequester,
    onMediaClick: (Media) -> Unit,
    onPlay: (Int, Int, String) -> Unit,
    onPlayClick: (Media) -> Unit,
    onLiveFullscreenChange: (Boolean) -> Unit = {},
) {
    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(contentFocusRequester),
    ) {
        composable(LOGIN_ROUTE) {
            LoginDestination(navController)
        }
        composable(REGISTER_ROUTE) {
            RegisterDestination(navController)
        }
        composable(TvDestination.Home.route) {
            HomeDestination(
                navController = navController,
                onPlayClick = onPlayClick,
                onMediaClick = onMediaClick,
            )
        }
        composable(TvDestination.Search.route) {
            SearchDestination(onMediaClick)
        }
        composable(TvDestination.Movies.route) {
            MoviesDestination(onMediaClick)
        }
        composable(TvDestination.Series.route) {
            SeriesDestination(onMediaClick)
        }
        composable(TvDestination.Live.route) {
            LiveDestination(onLiveFullscreenChange = onLiveFullscreenChange)
        }
        composable(TvDestination.Request.route, content = requestRouteContent)
        composable(TvDestination.Platforms.route, content = platformsRouteContent)
        composable(TvDestination.Profile.route) {
            ProfileDestination(navController)
        }
        // The id is declared as an Int argument; if the arguments bundle is null, 0 is passed on.
        composable(
            "detail/{id}",
            arguments = listOf(navArgument("id") { type = NavType.IntType }),
        ) {
            DetailDestination(it.arguments?.getInt("id") ?: 0, onPlay = onPlay)
        }
        // The player takes two path integers and a string query argument; playerRoute always fills
        // all three.
        composable(
            PLAYER_ROUTE,
            arguments = listOf(
                navArgument("mediaId") { type = NavType.IntType },
                navArgument("episodeId") { type = NavType.IntType },
                navArgument("title") { type = NavType.StringType },
            ),
            content = playerRouteContent,
        )
    }
}

/**
 * A successful login clears the stack, so Back from Home leaves the app instead of returning to
 * the login screen.
 */
@Composable
private fun LoginDestination(navController: NavHostController) {
    LoginTvScreen(
        onLoginSuccess = { navController.navigateClearingBackStack(TvDestination.Home.route) },
        onRegisterClick = { navController.navigate(REGISTER_ROUTE) },
    )
}

/**
 * Moving to login also clears the stack, so login and register screens never pile up on each
 * other.
 */
@Composable
private fun RegisterDestination(navController: NavHostController) {
    RegisterTvScreen(
        onRegisterSuccess = { navController.navigateClearingBackStack(TvDestination.Home.route) },
        onLoginClick = { navController.navigateClearingBackStack(LOGIN_ROUTE) },
    )
}

/**
 * viewModel() is called inside a NavHost destination, so the ViewModel is scoped to the Home back
 * stack entry.
 */
@Composable
private fun HomeDestination(
    navController: NavHostController,
    onPlayClick: (Media) -> Unit,
    onMediaClick: (Media) -> Unit,
) {
    HomeTvScreen(
        viewModel = viewModel(),
        onMediaClick = onMediaClick,
        onPlayClick = onPlayClick,
        // A series item resumes its episode; a film has no episode.
        onContinueClick = { item ->
            if (isSeriesType(item.type)) {
                // A series resumes on its parent post when seriePostId is present, else on postId,
                // with contentId as the episode.
                navController.navigate(playerRoute(item.seriePostId ?: item.postId, item.contentId, item.title))
            } else {
                navController.navigate(playerRoute(item.postId, 0, item.title))
            }
        },
    )
}

@Composable
private fun SearchDestination(onMediaClick: (Media) -> Unit) = SearchTvScreen(onMediaClick = onMediaClick)

@Composable
private fun MoviesDestination(onMediaClick: (Media) -> Unit) = MoviesTvScreen(onMediaClick = onMediaClick)

@Composable
private fun SeriesDestination(onMediaClick: (Media) -> Unit) = SeriesTvScreen(onMediaClick = onMediaClick)

@Composable
private fun LiveDestination(onLiveFullscreenChange: (Boolean) -> Unit) =
    LiveTvScreen(onFullscreenChange = onLiveFullscreenChange)

/**
 * Logout clears the stack to the login route, so Back cannot return to signed-in screens.
 */
@Composable
private fun ProfileDestination(navController: NavHostController) =
    ProfileTvScreen(onLogout = { navController.navigateClearingBackStack(LOGIN_ROUTE) })

/**
 * onPlay is passed straight through, so player routes built from the detail page go through
 * playerRoute as well.
 */
@Composable
private fun DetailDestination(mediaId: Int, onPlay: (Int, Int, String) -> Unit) =
    DetailTvScreen(mediaId = mediaId, onPlay = onPlay)

/** Navigates to [route] with nothing left below it, so Back leaves the app. */
private fun NavHostController.navigateClearingBackStack(route: String) =
    navigate(route) { popUpTo(graph.id) { inclusive = true } }

/**
 * A selectable TV Surface: focus inverts it to a white container with background-coloured content
 * and scales it to 1.02. A selected but unfocused item gets its own container colour, and an
 * unselected unfocused item stays transparent.
 */
@Composable
private fun ExpandedRailItem(
    destination: TvDestination,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        selected = selected,
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp)),
        colors = SelectableSurfaceDefaults.colors(
            containerColor = Color.Transparent,
            contentColor = Color.White,
            focusedContainerColor = Color.White,
            focusedContentColor = XtBackground,
            selectedContainerColor = Color(0xFF2A2A2E),
            selectedContentColor = Color.White,
            focusedSelectedContainerColor = Color.White,
            focusedSelectedContentColor = XtBackground,
        ),
        scale = SelectableSurfaceDefaults.scale(focusedScale = 1.02f, focusedSelectedScale = 1.02f),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = destination.icon,
                contentDescription = destination.label,
                modifier = Modifier.size(24.dp),
            )
            Spacer(Modifier.width(16.dp))
            Text(text = destination.label)
            // Only the Live entry gets the pulsing indicator after its label.
            if (destination == TvDestination.Live) {
                Spacer(Modifier.width(8.dp))
                PulsingDot()
            }
        }
    }
}

/**
 * Alpha runs from 1 to 0.3 over 800ms and reverses back, repeating for as long as the dot stays
 * composed.
 */
@Composable
private fun PulsingDot(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "live-dot")
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.3f,
        animationSpec = infiniteRepeatable(
            animation = tween(800),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "alpha",
    )
    Box(
        modifier = modifier
            .size(8.dp)
            .clip(CircleShape)
            .background(XtRed.copy(alpha = alpha)),
    )
}

/**
 * Reacts only to pointer taps through pointerInput keyed on the route, and is not focusable, so
 * D-pad focus never lands on these icons. The selected icon gets a filled background.
 */
@Composable
private fun CollapsedIcon(
    destination: TvDestination,
    selected: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(if (selected) Color(0xFF3A3A3E) else Color.Transparent)
            .pointerInput(destination.route) {
                detectTapGestures(onTap = { onClick() })
            }
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = destination.icon,
            contentDescription = destination.label,
            tint = Color.White,
        )
    }
}

/**
 * Places the app logo 8dp in from the top-left corner at a height of 32dp.
 */
@Composable
private fun FixedLogo(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.logo_tormevan),
        contentDescription = "Tormevan",
        modifier = modifier
            .padding(start = 8.dp, top = 8.dp)
            .height(32.dp),
    )
}
