/*
 * Builds the single Options tab of the event-report dialog and copies values between its Swing
 * controls and GetWhatsappEventReportNodeSettings. Each optional query parameter gets one grid row
 * with three columns: a clickable label, a checkbox that marks the parameter as used, and the
 * input control. updateComponents greys out every input whose checkbox is cleared. The result
 * format row has no checkbox and is always active. On save the controls are copied into the
 * settings object, validated and written; on load the settings are read, pushed into the controls,
 * and the enabled states are refreshed.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappeventreport;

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
 * <code>NodeDialog</code> for the GetWhatsappEventReport Node. Get event report
 *
 */
class GetWhatsappEventReportNodeDialog
        extends NodeDialogPane {

    /**
     * A working copy that load and save share. Between those two calls the values live in the
     * Swing controls, not in this object.
     */
    private final GetWhatsappEventReportNodeSettings nodeSettings;

    /**
     * Each value control is paired with an Enabled checkbox, and both are stored. A disabled value
     * is therefore kept and reappears when its box is ticked again.
     */
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JTextField startDate;
    private JCheckBox startDateEnabled;
    private JTextField endDate;
    private JCheckBox endDateEnabled;
    private JSpinner days;
    private JCheckBox daysEnabled;
    private JTextField contactNumber;
    private JCheckBox contactNumberEnabled;
    private JComboBox<String> event;
    private JCheckBox eventEnabled;
    private JComboBox<String> sort;
    private JCheckBox sortEnabled;
    /**
     * The entries are ResponseMapper objects themselves; only the chosen mapper's identifier is
     * written to the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All controls exist once createOptionsPanel returns here, which loadSettingsFrom,
     * saveSettingsTo and updateComponents depend on.
     */
    GetWhatsappEventReportNodeDialog() {
        nodeSettings = new GetWhatsappEventReportNodeSettings();
        addTab("Options", createOptionsPanel());
    }


    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One GridBagConstraints is reused for every cell, so each row first resets gridx,
        // weightx, fill and anchor. Leaving one of them out would carry the previous row's
        // input-column values into the label cell.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Labels sit against the right edge of column 0 so they line up next to the checkboxes in
        // column 1.
        c.anchor = GridBagConstraints.EAST;
        final LabelButton limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. setSelected does not fire the checkbox's action
        // listener, so updateComponents has to be called here as well.
        limitLabel.addActionListener(e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(limitEnabled, c);
        c.gridx++;
        // Only the input column takes extra width and stretches horizontally, so labels and
        // checkboxes keep their natural size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The default and the bounds come from the settings class, and the step is 1. The (int)
        // casts in saveSettingsTo need this spinner to hold Integer values.
        limit = new JSpinner(
                new SpinnerNumberModel(
                        GetWhatsappEventReportNodeSettings.LIMIT_DEFAULT_VALUE,
                        GetWhatsappEventReportNodeSettings.LIMIT_MINIMUM_VALUE,
                        GetWhatsappEventReportNodeSettings.LIMIT_MAXIMUM_VALUE,
                        Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        offsetEnabled = new JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
            offsetEnabled.setSelected(!offsetEnabled.isSelected());
            updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same row pattern as Limit, with the offset's own default and bounds.
        offset = new JSpinner(
                new SpinnerNumberModel(
                        GetWhatsappEventReportNodeSettings.OFFSET_DEFAULT_VALUE,
                        GetWhatsappEventReportNodeSettings.OFFSET_MINIMUM_VALUE,
                        GetWhatsappEventReportNodeSettings.OFFSET_MAXIMUM_VALUE,
                        Integer.valueOf(1)));
        panel.add(offset, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton startDateLabel = new LabelButton("Start Date:");
        panel.add(startDateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        startDateEnabled = new JCheckBox();
        startDateEnabled.addActionListener(e -> updateComponents());
        startDateLabel.addActionListener(e -> {
            startDateEnabled.setSelected(!startDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(startDateEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Free text, handed to the settings exactly as typed; the dialog does not check a date
        // format.
        startDate = new JTextField(30);
        panel.add(startDate, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton endDateLabel = new LabelButton("End Date:");
        panel.add(endDateLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        endDateEnabled = new JCheckBox();
        endDateEnabled.addActionListener(e -> updateComponents());
        endDateLabel.addActionListener(e -> {
            endDateEnabled.setSelected(!endDateEnabled.isSelected());
            updateComponents();
        });
        panel.add(endDateEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Free text like Start Date, handed over as typed.
        endDate = new JTextField(30);
        panel.add(endDate, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton daysLabel = new LabelButton("Days:");
        panel.add(daysLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        daysEnabled = new JCheckBox();
        daysEnabled.addActionListener(e -> updateComponents());
        daysLabel.addActionListener(e -> {
            daysEnabled.setSelected(!daysEnabled.isSelected());
            updateComponents();
        });
        panel.add(daysEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same spinner pattern as Limit, bounded by the DAYS constants of the settings class.
        days = new JSpinner(
                new SpinnerNumberModel(
                        GetWhatsappEventReportNodeSettings.DAYS_DEFAULT_VALUE,
                        GetWhatsappEventReportNodeSettings.DAYS_MINIMUM_VALUE,
                        GetWhatsappEventReportNodeSettings.DAYS_MAXIMUM_VALUE,
                        Integer.valueOf(1)));
        panel.add(days, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton contactNumberLabel = new LabelButton("Contact Number:");
        panel.add(contactNumberLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contactNumberEnabled = new JCheckBox();
        contactNumberEnabled.addActionListener(e -> updateComponents());
        contactNumberLabel.addActionListener(e -> {
            contactNumberEnabled.setSelected(!contactNumberEnabled.isSelected());
            updateComponents();
        });
        panel.add(contactNumberEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Free text passed to the settings without any check in the dialog.
        contactNumber = new JTextField(30);
        panel.add(contactNumber, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton eventLabel = new LabelButton("Event:");
        panel.add(eventLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        eventEnabled = new JCheckBox();
        eventEnabled.addActionListener(e -> updateComponents());
        eventLabel.addActionListener(e -> {
            eventEnabled.setSelected(!eventEnabled.isSelected());
            updateComponents();
        });
        panel.add(eventEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the fixed EVENT_VALUES array, and the combo is not editable, so only
        // those strings can be picked.
        event = new JComboBox<>(GetWhatsappEventReportNodeSettings.EVENT_VALUES);
        panel.add(event, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sortEnabled = new JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
            sortEnabled.setSelected(!sortEnabled.isSelected());
            updateComponents();
        });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from SORT_VALUES and the combo is not editable, the same as for Event.
        sort = new JComboBox<>(GetWhatsappEventReportNodeSettings.SORT_VALUES);
        panel.add(sort, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column so the result format combo still lands in the
        // input column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Built from the same MAPPERS array that the settings search when resolving a format back
        // to a mapper.
        resultFormat = new JComboBox<>(GetWhatsappEventReportNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }


    /**
     * Enables each input exactly when its checkbox is ticked. The result format combo is never
     * touched, so it stays enabled.
     */
    private void updateComponents() {
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
        startDate.setEnabled(startDateEnabled.isSelected());
        endDate.setEnabled(endDateEnabled.isSelected());
        days.setEnabled(daysEnabled.isSelected());
        contactNumber.setEnabled(contactNumberEnabled.isSelected());
        event.setEnabled(eventEnabled.isSelected());
        sort.setEnabled(sortEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is copied, including disabled ones, next to its flag. The (int) cast unboxes
        // the spinner's Integer and would throw ClassCastException for another Number type.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset((int) offset.getValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());
        nodeSettings.days((int) days.getValue());
        nodeSettings.daysEnabled(daysEnabled.isSelected());
        nodeSettings.contactNumber(contactNumber.getText());
        nodeSettings.contactNumberEnabled(contactNumberEnabled.isSelected());
        nodeSettings.event((String) event.getSelectedItem());
        nodeSettings.eventEnabled(eventEnabled.isSelected());
        nodeSettings.sort((String) sort.getSelectedItem());
        nodeSettings.sortEnabled(sortEnabled.isSelected());
        // Only the identifier of the selected mapper is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an InvalidSettingsException leaves the passed
        // settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The settings are read first so the getters below return the stored values.
        nodeSettings.loadSettingsFrom(settings);
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());
        days.setValue(nodeSettings.days());
        daysEnabled.setSelected(nodeSettings.daysEnabled());
        contactNumber.setText(nodeSettings.contactNumber());
        contactNumberEnabled.setSelected(nodeSettings.contactNumberEnabled());
        // For a non-editable JComboBox, setSelectedItem ignores a value that is not in its list
        // and keeps the previous selection. The same applies to Sort below.
        event.setSelectedItem(nodeSettings.event());
        eventEnabled.setSelected(nodeSettings.eventEnabled());
        sort.setSelectedItem(nodeSettings.sort());
        sortEnabled.setSelected(nodeSettings.sortEnabled());
        // Selection is by object and relies on getResponseMapper returning one of the MAPPERS
        // entries the combo was built from.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This call is required because setSelected on the checkboxes above fires no action
        // listener. Without it the inputs' enabled states would not follow the loaded flags.
        updateComponents();
    }
}
