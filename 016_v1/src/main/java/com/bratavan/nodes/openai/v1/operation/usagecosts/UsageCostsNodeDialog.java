/*
 * Builds the Swing options tab for the usage costs request and moves values between its widgets
 * and a UsageCostsNodeSettings instance, which in turn reads and writes the node settings. Each
 * row has a label, an optional enable checkbox and an input. The checkbox and the label button
 * both toggle whether the input is enabled, through updateComponents. loadSettingsFrom fills the
 * settings object and then pushes its values into the widgets. saveSettingsTo does the reverse,
 * then validates before writing. The widgets are created only in the constructor, so neither
 * method may run before it.
 */
package com.bratavan.nodes.openai.v1.operation.usagecosts;

import com.bratavan.nodes.openai.v1.ArrayInput;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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
 * Provides a dialog for configuring node settings.
 */
@SuppressWarnings("javadoc")
class UsageCostsNodeDialog extends NodeDialogPane {

    /**
     * One settings object is reused across every load and save. It sits between the widgets and
     * the node settings, so its values always come from the most recent load or save.
     */
    private final UsageCostsNodeSettings m_nodeSettings = new UsageCostsNodeSettings();

    private JSpinner m_startTime;
    private JSpinner m_endTime;
    private JCheckBox m_endTimeEnabled;
    private JComboBox<String> m_bucketWidth;
    private JCheckBox m_bucketWidthEnabled;
    private ArrayInput m_projectIds;
    private JCheckBox m_projectIdsEnabled;
    private ArrayInput m_groupBy;
    private JCheckBox m_groupByEnabled;
    private JSpinner m_limit;
    private JCheckBox m_limitEnabled;
    private JTextField m_page;
    private JCheckBox m_pageEnabled;
    private JComboBox<ResponseMapper> m_resultFormat;

    /**
     * Creates a new configuration dialog.
     */
    UsageCostsNodeDialog() {
        // Assigns every widget field; all later methods dereference these fields without null
        // checks.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        // Each row uses three grid columns. Column 0 holds the label anchored east. Column 1 holds
        // the enable checkbox or a placeholder. Column 2 holds the input with weightx 1 and
        // horizontal fill, so it absorbs any extra width.
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label0 = new LabelButton("Start Time:");
        panel.add(label0, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Start Time has no enable checkbox, so an empty label fills column 1 to keep its input
        // aligned with the other rows. Its label button also gets no listener.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The spinner's bounds and default come from the settings constants, with a step of 1.
        // saveSettingsTo casts getValue() to int, which only works while the model holds Integer
        // values.
        m_startTime = new JSpinner(
            new SpinnerNumberModel(UsageCostsNodeSettings.START_TIME_DEFAULT_VALUE,
                UsageCostsNodeSettings.START_TIME_MINIMUM_VALUE,
                UsageCostsNodeSettings.START_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(m_startTime, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label1 = new LabelButton("End Time:");
        panel.add(label1, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        m_endTimeEnabled = new JCheckBox();
        // Toggling the checkbox directly fires an action event, so the enabled state of the row's
        // input is refreshed right away.
        m_endTimeEnabled.addActionListener(e -> updateComponents());
        // A label click flips the checkbox in code. JCheckBox.setSelected fires no ActionEvent, so
        // updateComponents must be called here explicitly or the input's enabled state would lag
        // behind the checkbox.
        label1.addActionListener(e -> {
            m_endTimeEnabled.setSelected(!m_endTimeEnabled.isSelected());
            updateComponents();
        });
        panel.add(m_endTimeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        m_endTime = new JSpinner(
            new SpinnerNumberModel(UsageCostsNodeSettings.END_TIME_DEFAULT_VALUE,
                UsageCostsNodeSettings.END_TIME_MINIMUM_VALUE,
                UsageCostsNodeSettings.END_TIME_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(m_endTime, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label2 = new LabelButton("Bucket Width:");
        panel.add(label2, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        m_bucketWidthEnabled = new JCheckBox();
        m_bucketWidthEnabled.addActionListener(e -> updateComponents());
        label2.addActionListener(e -> {
            m_bucketWidthEnabled.setSelected(!m_bucketWidthEnabled.isSelected());
            updateComponents();
        });
        panel.add(m_bucketWidthEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers only the fixed bucket width strings. saveSettingsTo reads the selection back with
        // a String cast, and loadSettingsFrom selects the stored string by equality.
        m_bucketWidth = new JComboBox<>(UsageCostsNodeSettings.BUCKET_WIDTH_VALUES);
        panel.add(m_bucketWidth, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label3 = new LabelButton("Project Ids:");
        panel.add(label3, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        m_projectIdsEnabled = new JCheckBox();
        m_projectIdsEnabled.addActionListener(e -> updateComponents());
        label3.addActionListener(e -> {
            m_projectIdsEnabled.setSelected(!m_projectIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(m_projectIdsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        m_projectIds = new ArrayInput();
        panel.add(m_projectIds, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label4 = new LabelButton("Group By:");
        panel.add(label4, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        m_groupByEnabled = new JCheckBox();
        m_groupByEnabled.addActionListener(e -> updateComponents());
        label4.addActionListener(e -> {
            m_groupByEnabled.setSelected(!m_groupByEnabled.isSelected());
            updateComponents();
        });
        panel.add(m_groupByEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Unlike the project ids input, this input is handed the group-by values from the settings
        // class.
        m_groupBy = new ArrayInput(UsageCostsNodeSettings.GROUP_BY_VALUES);
        panel.add(m_groupBy, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label5 = new LabelButton("Limit:");
        panel.add(label5, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        m_limitEnabled = new JCheckBox();
        m_limitEnabled.addActionListener(e -> updateComponents());
        label5.addActionListener(e -> {
            m_limitEnabled.setSelected(!m_limitEnabled.isSelected());
            updateComponents();
        });
        panel.add(m_limitEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        m_limit = new JSpinner(new SpinnerNumberModel(UsageCostsNodeSettings.LIMIT_DEFAULT_VALUE,
            UsageCostsNodeSettings.LIMIT_MINIMUM_VALUE, UsageCostsNodeSettings.LIMIT_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(m_limit, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var label6 = new LabelButton("Page:");
        panel.add(label6, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        m_pageEnabled = new JCheckBox();
        m_pageEnabled.addActionListener(e -> updateComponents());
        label6.addActionListener(e -> {
            m_pageEnabled.setSelected(!m_pageEnabled.isSelected());
            updateComponents();
        });
        panel.add(m_pageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The width of 30 columns only sets the preferred size; the row's horizontal fill can
        // still stretch the field.
        m_page = new JTextField(30);
        panel.add(m_page, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // Result Format has no enable checkbox because a value is always required; a placeholder
        // again fills column 1.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds ResponseMapper objects and shows them through the custom renderer. Only
        // the mapper's identifier string is persisted, so a saved format is restored by looking
        // the mapper up again.
        m_resultFormat = new JComboBox<>(UsageCostsNodeSettings.MAPPERS);
        m_resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(m_resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Start Time and Result Format are never touched here, so they stay enabled at all times. The
     * disabled inputs keep their values, and saveSettingsTo still stores those values along with
     * the unchecked flag.
     */
    private void updateComponents() {
        m_endTime.setEnabled(m_endTimeEnabled.isSelected());
        m_bucketWidth.setEnabled(m_bucketWidthEnabled.isSelected());
        m_projectIds.setEnabled(m_projectIdsEnabled.isSelected());
        m_groupBy.setEnabled(m_groupByEnabled.isSelected());
        m_limit.setEnabled(m_limitEnabled.isSelected());
        m_page.setEnabled(m_pageEnabled.isSelected());
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget is copied into the settings object before validation. Validation therefore
        // sees the dialog's current state, not the last loaded one.
        m_nodeSettings.startTime((int)m_startTime.getValue());
        m_nodeSettings.endTime((int)m_endTime.getValue());
        m_nodeSettings.endTimeEnabled(m_endTimeEnabled.isSelected());
        m_nodeSettings.bucketWidth((String)m_bucketWidth.getSelectedItem());
        m_nodeSettings.bucketWidthEnabled(m_bucketWidthEnabled.isSelected());
        m_nodeSettings.projectIds(m_projectIds.getValues());
        m_nodeSettings.projectIdsEnabled(m_projectIdsEnabled.isSelected());
        m_nodeSettings.groupBy(m_groupBy.getValues());
        m_nodeSettings.groupByEnabled(m_groupByEnabled.isSelected());
        m_nodeSettings.limit((int)m_limit.getValue());
        m_nodeSettings.limitEnabled(m_limitEnabled.isSelected());
        m_nodeSettings.page(m_page.getText());
        m_nodeSettings.pageEnabled(m_pageEnabled.isSelected());
        // Stores the identifier of the selected mapper rather than the mapper itself; the cast
        // assumes a ResponseMapper item is selected.
        m_nodeSettings.resultFormat(((ResponseMapper)m_resultFormat.getSelectedItem()).identifier());

        // Validating before writing means a rejected configuration raises InvalidSettingsException
        // and nothing reaches the output settings.
        m_nodeSettings.validateSettings();
        m_nodeSettings.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The settings object is filled first; the widgets are then set from its getters, so the
        // two agree after loading.
        m_nodeSettings.loadSettingsFrom(settings);

        m_startTime.setValue(m_nodeSettings.startTime());
        m_endTime.setValue(m_nodeSettings.endTime());
        m_endTimeEnabled.setSelected(m_nodeSettings.endTimeEnabled());
        m_bucketWidth.setSelectedItem(m_nodeSettings.bucketWidth());
        m_bucketWidthEnabled.setSelected(m_nodeSettings.bucketWidthEnabled());
        m_projectIds.setValues(m_nodeSettings.projectIds());
        m_projectIdsEnabled.setSelected(m_nodeSettings.projectIdsEnabled());
        m_groupBy.setValues(m_nodeSettings.groupBy());
        m_groupByEnabled.setSelected(m_nodeSettings.groupByEnabled());
        m_limit.setValue(m_nodeSettings.limit());
        m_limitEnabled.setSelected(m_nodeSettings.limitEnabled());
        m_page.setText(m_nodeSettings.page());
        m_pageEnabled.setSelected(m_nodeSettings.pageEnabled());
        // The mapper returned by the settings lookup is selected by equality. A non-editable
        // JComboBox keeps its previous selection if that object is not one of its items.
        m_resultFormat.setSelectedItem(m_nodeSettings.getResponseMapper());

        // The checkboxes were set in code, which fires no action events. This call is what brings
        // each input's enabled state in line with its loaded flag.
        updateComponents();
    }

}
