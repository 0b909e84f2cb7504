/*
 * Shows a consent screen with up to three toggle lists built from the view model's MspaConfig
 * sections, plus an optional vendor list and three action buttons. onCreate obtains the
 * ConsentViewModel. onViewCreated then binds the views, fills each list and hides any section that
 * yields no items. It also styles everything from the base fragment's theme and typefaces and
 * starts a ViewModelJob. Every list adapter reports toggles back to this fragment, and
 * onVendorUpdate writes each change into the shared MspaConfig sections in place, so a save of
 * those same sections carries the user's choices.
 */
package consent.ui

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import cmp.util.CmpUtils
import it.velbenor.lab.citybusnapoli.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import jobs.ViewModelJob
import model.ItemKey
import shared.CmpState
import shared.VendorFragment
import shared.ViewModelFactory
import ui.settings.ItemAdapter
import ui.settings.ListItem
import ui.settings.ListItemListener

internal class ConsentFragment : BaseFragment(), ListItemListener {

    companion object {
        /**
         * Flag given to the close button's ConsentClickListener; the primary and secondary buttons
         * pass 1 and 2 instead.
         */
        const val DEFAULT_FLAG = 0
    }

    /**
     * Assigned in onCreate only when the fragment is attached to an activity, and onViewCreated
     * and onVendorUpdate read it without checking, so it must be set before either runs.
     */
    internal lateinit var viewModel: ConsentViewModel

    /**
     * All view references are nullable and filled by findViewById in onViewCreated; every use goes
     * through a safe call, so a view missing from the layout is simply skipped.
     */
    private var firstSectionTitle: TextView? = null
    private var secondSectionTitle: TextView? = null
    private var thirdSectionTitle: TextView? = null
    private var primaryButton: Button? = null
    private var secondaryButton: Button? = null
    private var firstList: RecyclerView? = null
    private var secondList: RecyclerView? = null
    private var thirdList: RecyclerView? = null
    private var fragmentContainer: FrameLayout? = null
    private var rootLayout: ConstraintLayout? = null
    private var firstDivider: View? = null
    private var secondDivider: View? = null
    private var thirdDivider: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // Keyed to this fragment's own viewModelStore, so the view model lives as long as the
            // fragment rather than the activity.
            viewModel = ViewModelProvider(
                viewModelStore,
                ViewModelFactory(3)
            )[ConsentViewModel::class.java].apply {
                filterSections(CmpUtils.idGroupOne)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.in_cmp_layout_consent_screen, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView?.text = getString(R.string.in_cmp_interest_based_consent_title)
        firstSectionTitle = view.findViewById(R.id.in_cmp_consentFirstSectionTitle)
        firstList = view.findViewById(R.id.in_cmp_consentFirstList)
        secondSectionTitle = view.findViewById(R.id.in_cmp_consentSecondSectionTitle)
        thirdSectionTitle = view.findViewById(R.id.in_cmp_consentThirdSectionTitle)
        primaryButton = view.findViewById(R.id.in_cmp_consentPrimaryButton)
        secondaryButton = view.findViewById(R.id.in_cmp_consentSecondaryButton)
        secondList = view.findViewById(R.id.in_cmp_consentSecondList)
        thirdList = view.findViewById(R.id.in_cmp_consentThirdList)
        fragmentContainer = view.findViewById(R.id.in_cmp_vendorFragmentContainer)
        rootLayout = view.findViewById(R.id.in_cmp_consentRootLayout)
        firstDivider = view.findViewById(R.id.in_cmp_firstDivider)
        secondDivider = view.findViewById(R.id.in_cmp_secondDivider)
        thirdDivider = view.findViewById(R.id.in_cmp_thirdDivider)
        closeButton?.setOnClickListener(ConsentClickListener(this, DEFAULT_FLAG))

        // Section-level rows for idGroupOne. The trailing also on the fragment runs only when
        // takeIf returned null, that is, when the list was empty, so title, list and divider are
        // always shown or hidden together.
        viewModel.filterSections(CmpUtils.idGroupOne).takeIf { it.isNotEmpty() }?.also { items ->
            firstList?.adapter = createAdapter(items)
            firstSectionTitle?.visibility = VISIBLE
            firstList?.visibility = VISIBLE
            firstDivider?.visibility = VISIBLE
        } ?: also {
            firstSectionTitle?.visibility = GONE
            firstList?.visibility = GONE
            firstDivider?.visibility = GONE
        }
        // Unlike the other two lists, this one flattens the items inside every idGroupTwo section
        // instead of listing the sections. For example, two matching sections holding 2 and 3
        // items give 5 rows, each typed as a data purpose so onVendorUpdate routes its toggle to
        // item level.
        arrayListOf<ListItem>().apply {
            viewModel.mspaConfig.sections?.filter { section ->
                section.id?.toInt()?.let { id -> id in CmpUtils.idGroupTwo } == true
            }
                ?.forEach { section ->
                    section.items?.forEach { item ->
                        (item.id ?: return@forEach).apply {
                            // The return@forEach above leaves only the inner items loop, so an
                            // item without an id is skipped while the rest still load; a missing
                            // label becomes an empty string.
                            add(
                                ListItem(
                                    key = ItemKey(toInt(), item.label ?: ""),
                                    enabled = item.enabled,
                                    type = ItemAdapter.VIEW_TYPE_DATA_PURPOSE
                                )
                            )
                        }
                    }
                }
        }.takeIf { it.isNotEmpty() }?.also { items ->
            secondList?.adapter = createAdapter(items)
            secondSectionTitle?.visibility = VISIBLE
            secondList?.visibility = VISIBLE
            secondDivider?.visibility = VISIBLE
        } ?: also {
            secondSectionTitle?.visibility = GONE
            secondList?.visibility = GONE
            secondDivider?.visibility = GONE
        }

        // Same pattern as the first list, for sections in idGroupThree.
        viewModel.filterSections(CmpUtils.idGroupThree).takeIf { items -> items.isNotEmpty() }
            ?.also { items ->
                thirdList?.adapter = createAdapter(items)
                thirdSectionTitle?.visibility = VISIBLE
                thirdList?.visibility = VISIBLE
                thirdDivider?.visibility = VISIBLE
            } ?: also {
            thirdSectionTitle?.visibility = GONE
            thirdList?.visibility = GONE
            thirdDivider?.visibility = GONE
        }

        // The vendor list is shown only when CmpState.enabled; otherwise its container is hidden.
        // The transaction goes on the back stack, so it can be popped like a screen; a rebuilt view
        // keeps the restored vendor list.
        if (CmpState.enabled) {
            if (childFragmentManager.findFragmentByTag("e") == null) childFragmentManager.beginTransaction()
                .add(R.id.in_cmp_vendorFragmentContainer, VendorFragment(), "e")
                .addToBackStack(null)
                .commit()
            fragmentContainer?.visibility = VISIBLE
        } else fragmentContainer?.visibility = GONE

        // Each button gets its own flag, and the listener receives this fragment to act on.
        primaryButton?.setOnClickListener(ConsentClickListener(this, 1))
        secondaryButton?.setOnClickListener(ConsentClickListener(this, 2))
        // Each theme colour is applied only when it is set; otherwise the layout's own colour
        // stays.
        themeSettings?.also { theme ->
            theme.backgroundColor?.also {
                rootLayout?.setBackgroundColor(it)
            }
            theme.titleColor?.also {
                firstSectionTitle?.setTextColor(it)
                secondSectionTitle?.setTextColor(it)
                thirdSectionTitle?.setTextColor(it)
            }
            theme.buttonTextColor?.also {
                primaryButton?.setTextColor(it)
                secondaryButton?.setTextColor(it)
            }
            theme.buttonBackgroundColor?.also { color ->
                primaryButton?.backgroundTintList = ColorStateList.valueOf(color)
                secondaryButton?.backgroundTintList = ColorStateList.valueOf(color)
            }
        }
        // Titles take the bold typeface and buttons the regular one; list rows get the regular
        // typeface through createAdapter.
        boldTypeface?.apply {
            firstSectionTitle?.typeface = this
            secondSectionTitle?.typeface = this
            thirdSectionTitle?.typeface = this
        }
        regularTypeface?.apply {
            primaryButton?.typeface = this
            secondaryButton?.typeface = this
        }
        // Runs on the IO dispatcher inside viewModelScope, so it is cancelled when the view model
        // is cleared; a fresh job starts every time the view is created.
        viewModel.viewModelScope.launch(
            Dispatchers.IO,
            block = ViewModelJob(viewModel, null, 3)
        )
    }
    /**
     * All three adapters share the theme colours and regular typeface, and they report toggles to
     * this fragment.
     */
    private fun createAdapter(items: ArrayList<ListItem>) = ItemAdapter(
        items = items,
        itemListener = this,
        titleColor = themeSettings?.titleColor,
        itemTextColor = themeSettings?.itemTextColor,
        itemBackgroundColor = themeSettings?.itemBackgroundColor,
        itemDividerColor = themeSettings?.itemDividerColor,
        fontTypeface = regularTypeface
    )

    /**
     * Writes a toggled row back into the MspaConfig sections in place. The row type decides the
     * level: section rows set a section's enabled flag, and data-purpose rows set an item's flag.
     * Both lookups compare against id, read with the row's key as receiver.
     */
    override fun onVendorUpdate(listItem: ListItem) {
        listItem.key.run {
            val updatedSections = viewModel.mspaConfig.sections
            when (listItem.type) {
                ItemAdapter.VIEW_TYPE_DATA_PURPOSE_SECTION -> {
                    // The first section whose parsed id matches is updated; a row with no matching
                    // section changes nothing.
                    updatedSections?.firstOrNull { it.id?.toInt() == id }?.also { section ->
                        section.enabled = listItem.enabled
                    }
                }

                ItemAdapter.VIEW_TYPE_DATA_PURPOSE -> {
                    // Data-purpose items are looked up only inside the section whose id equals the
                    // first entry of idGroupTwo.
                    updatedSections?.firstOrNull {
                        it.id?.toInt() == CmpUtils.idGroupTwo.first()
                    }?.items?.firstOrNull { it.id?.toInt() == id }?.also { item ->
                        item.enabled = listItem.enabled
                    }
                }

                else -> null
            }
        }
    }

    /**
     * Only onVendorUpdate reacts to toggles; this callback does nothing.
     */
    override fun onItemChanged(listItem: ListItem) = Unit
}
