package live.urfu.frontend.ui.main

/** How much of the opened article is shown; null means it is closed. */
enum class ArticleState { PARTIAL, FULL }
