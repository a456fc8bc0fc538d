/*
 * Builds the node's single "Options" tab, where each API query option gets a row with a clickable
 * label, an enable checkbox and a value widget, plus a final result-format row with no checkbox.
 * The dialog keeps no values of its own: loadSettingsFrom copies persisted settings into the
 * widgets and then refreshes which widgets are editable, while saveSettingsTo copies every widget
 * back, validates and writes. Both paths go through one shared settings object, which therefore
 * holds whatever was last loaded or saved rather than the live widget state. Each checkbox only
 * controls whether its widget is editable; the saved flag is what decides later whether the option
 * is used.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmnotes;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "getcrmnotes" node.
 *
 * @see GetCrmNotesNodeModel
 */
class GetCrmNotesNodeDialog extends NodeDialogPane {

    /**
     * Shared buffer between the widgets and the persisted settings, reused by both
     * loadSettingsFrom and saveSettingsTo instead of being created per call.
     */
    private final GetCrmNotesNodeSettings nodeSettings = new GetCrmNotesNodeSettings();

    /**
     * Each option below is a pair of a value widget and an "Enabled" checkbox; updateComponents
     * greys out the value widget whenever its checkbox is unchecked.
     */
    private JComboBox<String> entity;

    private JCheckBox entityEnabled;

    private JTextField entityIds;

    private JCheckBox entityIdsEnabled;

    private JSpinner dateFrom;

    private JCheckBox dateFromEnabled;

    private JSpinner dateTo;

    private JCheckBox dateToEnabled;

    private JSpinner offset;

    private JCheckBox offsetEnabled;

    private JSpinner limit;

    private JCheckBox limitEnabled;

    private JComboBox<String> sort;

    private JCheckBox sortEnabled;

    /**
     * The result format has no enable checkbox, so a mapper is always selected and always saved.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring getcrmnotes node.
     */
    GetCrmNotesNodeDialog() {
        // Building the panel here assigns every widget field, so the fields are set before KNIME
        // can call loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        // Three-column grid: column 0 holds the right-aligned label, column 1 the checkbox, and
        // column 2 the value widget, which alone gets weightx 1 and horizontal fill so it absorbs
        // extra width.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise the label would inherit the previous value widget's stretch
        // settings.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // The label is a button so that clicking the text toggles the checkbox next to it.
        LabelButton entityLabel = new LabelButton("Entity:");
        panel.add(entityLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.entityEnabled = new JCheckBox();
        // A user click on the checkbox fires this listener and refreshes the enabled state of the
        // value widget.
        this.entityEnabled.addActionListener((e) -> updateComponents());
        entityLabel.addActionListener((e) -> {
            // setSelected called from code does not fire the checkbox's ActionListener, so the
            // label handler must call updateComponents itself after toggling.
            this.entityEnabled.setSelected(!this.entityEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.entityEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.entity = new JComboBox<>(GetCrmNotesNodeSettings.ENTITY_VALUES);
        panel.add(this.entity, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton entityIdsLabel = new LabelButton("Entity Ids:");
        panel.add(entityIdsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.entityIdsEnabled = new JCheckBox();
        this.entityIdsEnabled.addActionListener((e) -> updateComponents());
        entityIdsLabel.addActionListener((e) -> {
            this.entityIdsEnabled.setSelected(!this.entityIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.entityIdsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns only sets the preferred width; horizontal fill still stretches the field
        // to the column.
        this.entityIds = new JTextField(30);
        panel.add(this.entityIds, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton dateFromLabel = new LabelButton("Date From:");
        panel.add(dateFromLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.dateFromEnabled = new JCheckBox();
        this.dateFromEnabled.addActionListener((e) -> updateComponents());
        dateFromLabel.addActionListener((e) -> {
            this.dateFromEnabled.setSelected(!this.dateFromEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.dateFromEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Bounds and default come from the settings constants with a step of 1; saveSettingsTo
        // casts getValue() to Integer, so this model must keep producing Integer values.
        this.dateFrom = new JSpinner(
                new SpinnerNumberModel(GetCrmNotesNodeSettings.DATE_FROM_DEFAULT_VALUE, GetCrmNotesNodeSettings.DATE_FROM_MINIMUM_VALUE,
                        GetCrmNotesNodeSettings.DATE_FROM_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.dateFrom, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton dateToLabel = new LabelButton("Date To:");
        panel.add(dateToLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.dateToEnabled = new JCheckBox();
        this.dateToEnabled.addActionListener((e) -> updateComponents());
        dateToLabel.addActionListener((e) -> {
            this.dateToEnabled.setSelected(!this.dateToEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.dateToEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same pattern as Date From: bounded integer spinner whose value is cast to Integer on
        // save.
        this.dateTo = new JSpinner(
                new SpinnerNumberModel(GetCrmNotesNodeSettings.DATE_TO_DEFAULT_VALUE, GetCrmNotesNodeSettings.DATE_TO_MINIMUM_VALUE,
                        GetCrmNotesNodeSettings.DATE_TO_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.dateTo, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.offsetEnabled = new JCheckBox();
        this.offsetEnabled.addActionListener((e) -> updateComponents());
        offsetLabel.addActionListener((e) -> {
            this.offsetEnabled.setSelected(!this.offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.offsetEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offset and limit below use the same bounded integer spinner with step 1, each with its
        // own constants.
        this.offset = new JSpinner(
                new SpinnerNumberModel(GetCrmNotesNodeSettings.OFFSET_DEFAULT_VALUE, GetCrmNotesNodeSettings.OFFSET_MINIMUM_VALUE,
                        GetCrmNotesNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.offset, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.limitEnabled = new JCheckBox();
        this.limitEnabled.addActionListener((e) -> updateComponents());
        limitLabel.addActionListener((e) -> {
            this.limitEnabled.setSelected(!this.limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.limitEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.limit = new JSpinner(
                new SpinnerNumberModel(GetCrmNotesNodeSettings.LIMIT_DEFAULT_VALUE, GetCrmNotesNodeSettings.LIMIT_MINIMUM_VALUE,
                        GetCrmNotesNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.limit, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.sortEnabled = new JCheckBox();
        this.sortEnabled.addActionListener((e) -> updateComponents());
        sortLabel.addActionListener((e) -> {
            this.sortEnabled.setSelected(!this.sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.sortEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from the settings class, so a value loaded later is shown only if it is
        // one of these entries.
        this.sort = new JComboBox<>(GetCrmNotesNodeSettings.SORT_VALUES);
        panel.add(this.sort, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label is added without a listener, since there is no checkbox in this row for it to
        // toggle.
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Placeholder in the checkbox column because the result format cannot be switched off.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(GetCrmNotesNodeSettings.MAPPERS);
        // The custom renderer is needed because the list items are ResponseMapper objects rather
        // than strings.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;
        return panel;
    }

    /**
     * Only switches editability; a disabled widget keeps its value, so re-checking its box brings
     * back the earlier value.
     */
    private void updateComponents() {
        this.entity.setEnabled(this.entityEnabled.isSelected());
        this.entityIds.setEnabled(this.entityIdsEnabled.isSelected());
        this.dateFrom.setEnabled(this.dateFromEnabled.isSelected());
        this.dateTo.setEnabled(this.dateToEnabled.isSelected());
        this.offset.setEnabled(this.offsetEnabled.isSelected());
        this.limit.setEnabled(this.limitEnabled.isSelected());
        this.sort.setEnabled(this.sortEnabled.isSelected());
    }

    /**
     * Every value is saved whether or not its checkbox is ticked, together with the flag; the
     * model reads the flag to decide whether to send the value. Validation runs before writing, so
     * if it throws, nothing is written to the settings.
     */
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.entity((String) this.entity.getSelectedItem());
        nodeSettings.entityEnabled(this.entityEnabled.isSelected());
        nodeSettings.entityIds(this.entityIds.getText());
        nodeSettings.entityIdsEnabled(this.entityIdsEnabled.isSelected());
        nodeSettings.dateFrom((Integer) this.dateFrom.getValue());
        nodeSettings.dateFromEnabled(this.dateFromEnabled.isSelected());
        nodeSettings.dateTo((Integer) this.dateTo.getValue());
        nodeSettings.dateToEnabled(this.dateToEnabled.isSelected());
        nodeSettings.offset((Integer) this.offset.getValue());
        nodeSettings.offsetEnabled(this.offsetEnabled.isSelected());
        nodeSettings.limit((Integer) this.limit.getValue());
        nodeSettings.limitEnabled(this.limitEnabled.isSelected());
        nodeSettings.sort((String) this.sort.getSelectedItem());
        nodeSettings.sortEnabled(this.sortEnabled.isSelected());
        // Only the mapper's identifier string is stored; loadSettingsFrom turns it back into a
        // mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // The shared settings object is refreshed first, and the widgets are then filled from its
        // getters.
        nodeSettings.loadSettingsFrom(settings);
        this.entity.setSelectedItem(nodeSettings.entity());
        this.entityEnabled.setSelected(nodeSettings.entityEnabled());
        this.entityIds.setText(nodeSettings.entityIds());
        this.entityIdsEnabled.setSelected(nodeSettings.entityIdsEnabled());
        this.dateFrom.setValue(nodeSettings.dateFrom());
        this.dateFromEnabled.setSelected(nodeSettings.dateFromEnabled());
        this.dateTo.setValue(nodeSettings.dateTo());
        this.dateToEnabled.setSelected(nodeSettings.dateToEnabled());
        this.offset.setValue(nodeSettings.offset());
        this.offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        this.limit.setValue(nodeSettings.limit());
        this.limitEnabled.setSelected(nodeSettings.limitEnabled());
        this.sort.setSelectedItem(nodeSettings.sort());
        this.sortEnabled.setSelected(nodeSettings.sortEnabled());
        // setSelectedItem matches the returned mapper against the combo box entries by equality.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed after loading because setSelected on the checkboxes fired no listeners, so the
        // widgets' enabled state would otherwise not match the loaded flags.
        updateComponents();
    }
}
