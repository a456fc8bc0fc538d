/*
 * Builds the single "Options" tab of a KNIME node dialog, where the user edits the query
 * parameters for an organization's event-count request and the chosen result format, and moves
 * them to and from the node settings. createOptionsPanel lays out one GridBag row per parameter: a
 * LabelButton in column 0, either an empty placeholder or an enable checkbox in column 1, and the
 * input in column 2. Optional parameters have a checkbox; toggling it or clicking its label calls
 * updateComponents, which greys the paired input in or out. loadSettingsFrom fills a staging
 * settings object and then the components, ending with updateComponents; saveSettingsTo copies the
 * components back into that object, validates it and writes it.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforanorganizationv2;

import com.bratavan.nodes.sentry.v0.ArrayInput;
import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "RetrieveEventCountsForAnOrganizationV2" Node.
 * Return event counts for an organization bucketed by a time interval.
 *
 */
@SuppressWarnings("serial")
class RetrieveEventCountsForAnOrganizationV2NodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings owned by this dialog: loadSettingsFrom fills it before the
     * components read from it, and saveSettingsTo fills it from the components before validating
     * and writing, so the components never touch NodeSettings directly.
     */
    private final RetrieveEventCountsForAnOrganizationV2NodeSettings nodeSettings =
            new RetrieveEventCountsForAnOrganizationV2NodeSettings();

    /**
     * Has no enable checkbox, so it is always editable and its text is always saved.
     */
    private JTextField organizationIdOrSlug;
    /**
     * Multi-value input built with the group-by choices from the settings class; its values are
     * read and written as an array.
     */
    private ArrayInput groupBy;
    /**
     * Plain combo with no enable checkbox, so its selection is always saved and never greyed out.
     */
    private JComboBox<String> field;
    private JTextField statsPeriod;
    /**
     * Each *Enabled checkbox pairs with the input declared just above it: it decides whether that
     * input is editable, and its state is saved next to the value as a separate flag.
     */
    private JCheckBox statsPeriodEnabled;
    private JTextField interval;
    private JCheckBox intervalEnabled;
    private JTextField start;
    private JCheckBox startEnabled;
    private JTextField end;
    private JCheckBox endEnabled;
    private ArrayInput project;
    private JCheckBox projectEnabled;
    private JComboBox<String> category;
    private JCheckBox categoryEnabled;
    private JComboBox<String> outcome;
    private JCheckBox outcomeEnabled;
    private JTextField reason;
    private JCheckBox reasonEnabled;
    /**
     * Holds ResponseMapper objects rather than strings; only the selected mapper's identifier goes
     * into the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All components are created here, before any call to loadSettingsFrom, so every field is
     * non-null by the time settings are loaded or saved.
     */
    RetrieveEventCountsForAnOrganizationV2NodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Rows are placed top to bottom by incrementing gridy, with columns 0 to 2 in each row:
     * organization is row 0, group by 1, field 2, stats period 3, and so on down to result format
     * at row 11. Every row starts by resetting the shared constraints, because the previous row
     * leaves gridx at 2, weightx at 1 and fill at HORIZONTAL.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused for every cell; GridBagLayout copies it on each
        // add, so changing it afterwards does not move cells already added.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        // Label and checkbox cells get weight 0, so any extra width goes only to the input column.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label occupies the checkbox column so required rows line up with rows that do have
        // a checkbox.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Weight 1 with horizontal fill makes the input stretch with the dialog width.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);


        // Next row: reset the column and the label-cell constraints left over from the previous
        // input cell.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton groupByLabel = new LabelButton("Group By:");
        panel.add(groupByLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers the allowed group-by values; the chosen values are saved as a string array.
        groupBy = new ArrayInput(RetrieveEventCountsForAnOrganizationV2NodeSettings.GROUP_BY_VALUES);
        panel.add(groupBy, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton fieldLabel = new LabelButton("Field:");
        panel.add(fieldLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The field choices come from the settings class, so a stored value outside that list
        // cannot be selected when loading.
        field = new JComboBox<>(RetrieveEventCountsForAnOrganizationV2NodeSettings.FIELD_VALUES);
        panel.add(field, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton statsPeriodLabel = new LabelButton("Stats Period:");
        panel.add(statsPeriodLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        statsPeriodEnabled = new JCheckBox();
        // Clicking the checkbox itself fires an action event, which refreshes the enabled state of
        // the inputs.
        statsPeriodEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code; setSelected fires no action event, so
        // updateComponents has to be called here explicitly.
        statsPeriodLabel.addActionListener(e -> {
            statsPeriodEnabled.setSelected(!statsPeriodEnabled.isSelected());
            updateComponents();
        });
        panel.add(statsPeriodEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The text is kept even while the checkbox is off; it is only greyed out, and it is still
        // saved.
        statsPeriod = new JTextField(30);
        panel.add(statsPeriod, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton intervalLabel = new LabelButton("Interval:");
        panel.add(intervalLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        intervalEnabled = new JCheckBox();
        intervalEnabled.addActionListener(e -> updateComponents());
        intervalLabel.addActionListener(e -> {
            intervalEnabled.setSelected(!intervalEnabled.isSelected());
            updateComponents();
        });
        panel.add(intervalEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same checkbox and label-toggle pattern as Stats Period; only the flag controls whether
        // the value is used.
        interval = new JTextField(30);
        panel.add(interval, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton startLabel = new LabelButton("Start:");
        panel.add(startLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startEnabled = new JCheckBox();
        startEnabled.addActionListener(e -> updateComponents());
        startLabel.addActionListener(e -> {
            startEnabled.setSelected(!startEnabled.isSelected());
            updateComponents();
        });
        panel.add(startEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Free-text start value; nothing in this dialog checks its format.
        start = new JTextField(30);
        panel.add(start, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton endLabel = new LabelButton("End:");
        panel.add(endLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endEnabled = new JCheckBox();
        endEnabled.addActionListener(e -> updateComponents());
        endLabel.addActionListener(e -> {
            endEnabled.setSelected(!endEnabled.isSelected());
            updateComponents();
        });
        panel.add(endEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        end = new JTextField(30);
        panel.add(end, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton projectLabel = new LabelButton("Project:");
        panel.add(projectLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        projectEnabled = new JCheckBox();
        projectEnabled.addActionListener(e -> updateComponents());
        projectLabel.addActionListener(e -> {
            projectEnabled.setSelected(!projectEnabled.isSelected());
            updateComponents();
        });
        panel.add(projectEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Unlike groupBy, this ArrayInput is created without a list of values.
        project = new ArrayInput();
        panel.add(project, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton categoryLabel = new LabelButton("Category:");
        panel.add(categoryLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        categoryEnabled = new JCheckBox();
        categoryEnabled.addActionListener(e -> updateComponents());
        categoryLabel.addActionListener(e -> {
            categoryEnabled.setSelected(!categoryEnabled.isSelected());
            updateComponents();
        });
        panel.add(categoryEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Disabled with its checkbox like the text fields; the selection stays in place while
        // disabled.
        category = new JComboBox<>(RetrieveEventCountsForAnOrganizationV2NodeSettings.CATEGORY_VALUES);
        panel.add(category, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton outcomeLabel = new LabelButton("Outcome:");
        panel.add(outcomeLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        outcomeEnabled = new JCheckBox();
        outcomeEnabled.addActionListener(e -> updateComponents());
        outcomeLabel.addActionListener(e -> {
            outcomeEnabled.setSelected(!outcomeEnabled.isSelected());
            updateComponents();
        });
        panel.add(outcomeEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        outcome = new JComboBox<>(RetrieveEventCountsForAnOrganizationV2NodeSettings.OUTCOME_VALUES);
        panel.add(outcome, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton reasonLabel = new LabelButton("Reason:");
        panel.add(reasonLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        reasonEnabled = new JCheckBox();
        reasonEnabled.addActionListener(e -> updateComponents());
        reasonLabel.addActionListener(e -> {
            reasonEnabled.setSelected(!reasonEnabled.isSelected());
            updateComponents();
        });
        panel.add(reasonEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        reason = new JTextField(30);
        panel.add(reason, c);


        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        // The label is not stored or given a listener, because this row has no enable checkbox to
        // toggle.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(RetrieveEventCountsForAnOrganizationV2NodeSettings.MAPPERS);
        // Custom renderer so each ResponseMapper entry is shown through the renderer supplied by
        // ResponseMapper.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);


        c.gridy++;

        return panel;
    }

    /**
     * Makes each optional input editable exactly when its checkbox is selected; the four rows
     * without a checkbox are never changed here. For example, with Start unchecked, the start
     * field is greyed but keeps its text, and that text is still saved with startEnabled false.
     */
    private void updateComponents() {
        statsPeriod.setEnabled(statsPeriodEnabled.isSelected());
        interval.setEnabled(intervalEnabled.isSelected());
        start.setEnabled(startEnabled.isSelected());
        end.setEnabled(endEnabled.isSelected());
        project.setEnabled(projectEnabled.isSelected());
        category.setEnabled(categoryEnabled.isSelected());
        outcome.setEnabled(outcomeEnabled.isSelected());
        reason.setEnabled(reasonEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        // Values of disabled inputs are copied too, so they survive a save and reload; only the
        // matching flag decides whether they are used.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.groupBy(groupBy.getValues());
        nodeSettings.field((String) field.getSelectedItem());
        nodeSettings.statsPeriod(statsPeriod.getText());
        nodeSettings.statsPeriodEnabled(statsPeriodEnabled.isSelected());
        nodeSettings.interval(interval.getText());
        nodeSettings.intervalEnabled(intervalEnabled.isSelected());
        nodeSettings.start(start.getText());
        nodeSettings.startEnabled(startEnabled.isSelected());
        nodeSettings.end(end.getText());
        nodeSettings.endEnabled(endEnabled.isSelected());
        nodeSettings.project(project.getValues());
        nodeSettings.projectEnabled(projectEnabled.isSelected());
        nodeSettings.category((String) category.getSelectedItem());
        nodeSettings.categoryEnabled(categoryEnabled.isSelected());
        nodeSettings.outcome((String) outcome.getSelectedItem());
        nodeSettings.outcomeEnabled(outcomeEnabled.isSelected());
        nodeSettings.reason(reason.getText());
        nodeSettings.reasonEnabled(reasonEnabled.isSelected());
        // Only the identifier is stored; loadSettingsFrom turns it back into a mapper through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());


        // Validation runs on the staging object first, so invalid input throws
        // InvalidSettingsException before anything is written to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        // The staging object is filled first; every component below reads from it rather than from
        // the raw settings.
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        groupBy.setValues(nodeSettings.groupBy());
        // On a non-editable JComboBox, setSelectedItem with a value that is not in the list leaves
        // the current selection unchanged.
        field.setSelectedItem(nodeSettings.field());
        statsPeriod.setText(nodeSettings.statsPeriod());
        statsPeriodEnabled.setSelected(nodeSettings.statsPeriodEnabled());
        interval.setText(nodeSettings.interval());
        intervalEnabled.setSelected(nodeSettings.intervalEnabled());
        start.setText(nodeSettings.start());
        startEnabled.setSelected(nodeSettings.startEnabled());
        end.setText(nodeSettings.end());
        endEnabled.setSelected(nodeSettings.endEnabled());
        project.setValues(nodeSettings.project());
        projectEnabled.setSelected(nodeSettings.projectEnabled());
        category.setSelectedItem(nodeSettings.category());
        categoryEnabled.setSelected(nodeSettings.categoryEnabled());
        outcome.setSelectedItem(nodeSettings.outcome());
        outcomeEnabled.setSelected(nodeSettings.outcomeEnabled());
        reason.setText(nodeSettings.reason());
        reasonEnabled.setSelected(nodeSettings.reasonEnabled());
        // Resolves the stored identifier back to a mapper object so the combo can select it.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must follow the checkbox restores above, so the inputs are enabled or disabled to match
        // the loaded flags rather than the state left from the last use.
        updateComponents();
    }
}
