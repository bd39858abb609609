package clicks

/**
 * This is a Listener Class which is used
 * to detect clicks on the Equaliser button
 */
interface EqButtonClickListener {
    /**
     * Method which is invoked when Equaliser
     * Icon is clicked
     */
    fun onClickEqButton()
}
