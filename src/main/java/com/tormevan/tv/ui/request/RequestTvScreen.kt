/*
 * Renders the TV request screen. It reads login and plan checks from a SessionManager and collects
 * the view model's UI state, then picks one body from those values. Type toggles and search edits
 * go to the view model together with the session token, and the state that comes back decides
 * whether a message or the result grid is shown. A one-shot message in the state is shown as a
 * Toast and then cleared. Each result card takes a per-item state that sets its badge text and
 * blocks clicks once it is set.
 */
package com.tormevan.tv.ui.request

import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.foundation.lazy.grid.TvGridCells
import androidx.tv.foundation.lazy.grid.TvLazyVerticalGrid
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.tormevan.core.data.model.TmdbResult
import com.tormevan.core.session.SessionManager
import com.tormevan.tv.ui.common.TvSearchField
import com.tormevan.tv.ui.theme.XtBackground
import com.tormevan.tv.ui.theme.XtRed
import com.tormevan.tv.ui.theme.XtTextDim

/**
 * Tela “Solicitar Título” para TV: toggle Filmes/Séries, busca no catálogo
 * TMDb e grade de cartazes com status (Solicitar / Solicitado / Em breve /
 * No catálogo). A lógica fica no [RequestTvViewModel].
 */
@Composable
fun RequestTvScreen(
    viewModel: RequestTvViewModel = viewModel(),
) {
    val ctx = LocalContext.current
    // remember keeps one SessionManager for the life of this composition instead of building a new
    // one on every recomposition.
    val session = remember { SessionManager(ctx) }
    // The State object itself is kept so it can be handed to the grid item content below, while ui
    // reads its current value through delegation.
    val uiState = viewModel.uiState.collectAsState()
    val ui by uiState
    val searchFocus = remember { FocusRequester() }

    // Foca a busca ao abrir a tela.
    LaunchedEffect(Unit) {
        // requestFocus throws when the FocusRequester is not attached to any node. That happens
        // when the search field is never composed because the login or plan branch shows a message
        // instead, so runCatching discards that failure.
        runCatching { searchFocus.requestFocus() }
    }

    // Mostra a mensagem em um Toast e a consome.
    LaunchedEffect(ui.message) {
        ui.message?.let {
            Toast.makeText(ctx, it, Toast.LENGTH_LONG).show()
            viewModel.consumeMessage()
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(XtBackground)
            .padding(start = 64.dp, top = 48.dp, end = 48.dp, bottom = 24.dp)
    ) {
        Text("Solicitar título", color = Color.White, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        Text(
            "Não encontrou o filme ou série que procurava? Peça para adicionarmos ao catálogo.",
            color = XtTextDim,
            fontSize = 16.sp,
            modifier = Modifier.padding(top = 4.dp, bottom = 24.dp),
        )

        // Order matters: login is checked before the plan, so a logged-out user always sees the
        // login message, whatever the plan checks would return.
        when {
            // Sem login.
            !session.isLoggedIn -> CenteredMessage("Faça login no aplicativo para solicitar títulos ao catálogo.")

            // Plano não permite solicitar.
            !session.canRequestMovies() ->
                CenteredMessage("Seu plano atual não permite solicitar títulos. Faça upgrade para o plano Plus ou Premium.")

            else -> {
                // Toggle Filmes/Séries (séries só quando o plano permite).
                Row(Modifier.padding(bottom = 16.dp)) {
                    // The literal type strings passed here must match the values compared against
                    // ui.type, or neither button appears selected.
                    TypeToggleButton("Filmes", ui.type == "movie") {
                        viewModel.onTypeChange("movie", session.token)
                    }
                    if (session.canRequestSeries()) {
                        Spacer(Modifier.width(12.dp))
                        TypeToggleButton("Séries", ui.type == "tv") {
                            viewModel.onTypeChange("tv", session.token)
                        }
                    }
                }

                TvSearchField(
                    value = ui.query,
                    onValueChange = { viewModel.onQueryChange(it, session.token) },
                    placeholder = "Buscar título no TMDB...",
                    focusRequester = searchFocus,
                    modifier = Modifier.padding(bottom = 24.dp),
                )

                when {
                    // This check comes before loading and error, so a short query hides both. For
                    // example, " a " trims to "a" with length 1 and shows the hint even while a
                    // search is running.
                    ui.query.trim().length < 2 ->
                        CenteredMessage("Digite pelo menos 2 caracteres para buscar.")

                    ui.loading -> CenteredMessage("Buscando...")

                    // An error is shown only when there are no results. If results and an error
                    // are both present, the grid wins.
                    ui.results.isEmpty() && ui.error != null ->
                        CenteredMessage(ui.error ?: "", isError = true)

                    ui.results.isEmpty() -> CenteredMessage("Nenhum resultado encontrado.")

                    else -> {
                        // The token is read once per composition of this branch and passed to
                        // every grid item.
                        val token = session.token
                        // The grid has five fixed columns. focusGroup treats the cells as one
                        // focus group, and focusRestorer sends focus back to the last focused cell
                        // when focus re-enters the grid.
                        TvLazyVerticalGrid(
                            columns = TvGridCells.Fixed(5),
                            modifier = Modifier
                                .fillMaxSize()
                                .focusGroup()
                                .focusRestorer(),
                        ) {
                            val itemContent = RequestGridItemContent(ui.results, uiState, token, viewModel)
                            items(ui.results.size, contentType = ItemContentTypeAt(NullItemKey, ui.results)) { index ->
                                itemContent(this, index)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun CenteredMessage(text: String, isError: Boolean = false) {
    // The box fills all remaining space, so the text is centred in whatever area is left below the
    // header or the search field.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text,
            color = if (isError) Color.Red else XtTextDim,
            fontSize = if (isError) 16.sp else 18.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 32.dp),
        )
    }
}

@Composable
internal fun TypeToggleButton(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected button stays red whether focused or not. An unselected one only lightens when
    // focused, so focus and selection can be told apart.
    Button(
        onClick = onClick,
        colors = ButtonDefaults.colors(
            containerColor = if (selected) XtRed else Color(0xFF2A2A2E),
            contentColor = Color.White,
            focusedContainerColor = if (selected) XtRed else Color(0xFF3A3A3E),
            focusedContentColor = Color.White,
        ),
    ) { Text(label) }
}

// ---------------- Card de resultado ----------------

@Composable
fun RequestResultCard(item: TmdbResult, itemState: RequestItemState?, onClick: () -> Unit) {
    // Clicks pass through only when there is no item state. Sending, requested, upcoming and
    // available cards still take focus and scale, but ignore presses.
    val canClick = itemState == null
    Card(
        onClick = { if (canClick) onClick() },
        modifier = Modifier
            .width(160.dp)
            .padding(8.dp),
        scale = CardDefaults.scale(focusedScale = 1.05f),
        border = CardDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, XtRed),
            ),
        ),
    ) {
        Column {
            // When item.image is null the model is null and only the dark background shows.
            // Otherwise the image path is appended to a fixed poster base path.
            AsyncImage(
                model = item.image?.let { "https://image.tmdb.org/t/p/w342$it" },
                contentDescription = item.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp)
                    .clip(MaterialTheme.shapes.small)
                    .background(Color(0xFF050506)),
                contentScale = ContentScale.Crop,
            )
            Text(
                item.name,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(start = 8.dp, end = 8.dp, top = 8.dp),
            )
            Row(Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp, top = 2.dp)) {
                Text(item.year, color = XtTextDim, fontSize = 12.sp)
                // One decimal place: a vote of 7.46 renders as " ★ 7.5". format uses the default
                // locale, so the separator may be a comma.
                item.vote?.let { Text(" ★ %.1f".format(it), color = XtTextDim, fontSize = 12.sp) }
            }

            // Status / ação.
            StatusBadge(itemState, Modifier.padding(start = 8.dp, end = 8.dp, bottom = 8.dp))
        }
    }
}

@Composable
private fun StatusBadge(state: RequestItemState?, modifier: Modifier = Modifier) {
    // A null state means nothing has been requested yet, and it is the only case that offers the
    // "Solicitar" action. Each label is paired with its background colour.
    val (text, bg) = when (state) {
        null -> "Solicitar" to Color(0xFF2A2A2E)
        RequestItemState.SENDING -> "Enviando..." to Color(0xFF555555)
        RequestItemState.REQUESTED -> "Solicitado ✓" to Color(0xFF2E7D32)
        RequestItemState.UPCOMING -> "EM BREVE" to XtRed
        RequestItemState.AVAILABLE -> "No catálogo" to Color(0xFF1565C0)
    }
    // The padded, rounded box spans the card's width so every badge lines up regardless of the
    // length of its label.
    Box(
        modifier
            .fillMaxWidth()
            .background(bg, RoundedCornerShape(4.dp))
            .padding(vertical = 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Medium)
    }
}
