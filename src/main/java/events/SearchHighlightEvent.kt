package events

/**
 * Carries no data; the fixed-layout reader redraws its search highlights on it.
 */
class SearchHighlightEvent
