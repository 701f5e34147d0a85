package com.milalia.eptt.android.di.base

/**
 * Base of the fragments shown inside the call widget (the expanded channel list and the audio
 * path list). They are not screens of their own: the view state manager skips them and the widget
 * removes them when it collapses.
 */
abstract class BaseWidgetFragment : ESChatDaggerFragment()
