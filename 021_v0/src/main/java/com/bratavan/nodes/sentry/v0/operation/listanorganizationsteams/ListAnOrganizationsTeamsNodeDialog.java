/*
 * Builds the node's options dialog as one Swing tab laid out on a GridBagLayout. Each row has a
 * label in column 0, a checkbox or a blank spacer in column 1, and the input in column 2.
 * loadSettingsFrom pushes stored values through the dialog's own settings object into the
 * components. saveSettingsTo reads the components back into that object, validates it and writes
 * it out. The two checkboxes decide through updateComponents whether the detailed and cursor
 * fields can be edited.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsteams;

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

class ListAnOrganizationsTeamsNodeDialog extends NodeDialogPane {

    /**
     * Staging copy used only by this dialog to move values between the components and KNIME's
     * NodeSettings; the model keeps its own instance.
     */
    private final ListAnOrganizationsTeamsNodeSettings nodeSettings =
            new ListAnOrganizationsTeamsNodeSettings();
    private JTextField organizationIdOrSlug;
    private JTextField detailed;
    private JCheckBox detailedEnabled;
    private JTextField cursor;
    private JCheckBox cursorEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    ListAnOrganizationsTeamsNodeDialog() {
        super();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row resets gridx to 0 with weightx 0 and anchor EAST for the label. Only the input in
     * column 2 gets weightx 1 and horizontal fill, so it takes all the extra width.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
        panel.add(organizationIdOrSlugLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder that fills the checkbox column, so the required field lines up with
        // the optional rows below it.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        organizationIdOrSlug = new JTextField(30);
        panel.add(organizationIdOrSlug, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var detailedLabel = new LabelButton("Detailed:");
        panel.add(detailedLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        detailedEnabled = new JCheckBox();
        detailedEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. setSelected does not fire the checkbox's action
        // listeners, so updateComponents has to be called here explicitly.
        detailedLabel.addActionListener(e -> {
            detailedEnabled.setSelected(!detailedEnabled.isSelected());
            updateComponents();
        });
        panel.add(detailedEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        detailed = new JTextField(30);
        panel.add(detailed, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var cursorLabel = new LabelButton("Cursor:");
        panel.add(cursorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cursorEnabled = new JCheckBox();
        cursorEnabled.addActionListener(e -> updateComponents());
        cursorLabel.addActionListener(e -> {
            cursorEnabled.setSelected(!cursorEnabled.isSelected());
            updateComponents();
        });
        panel.add(cursorEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cursor = new JTextField(30);
        panel.add(cursor, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The options come straight from the shared MAPPERS array, so its order sets both the list
        // order and which entry comes first.
        resultFormat = new JComboBox<>(ListAnOrganizationsTeamsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Disabling only greys a field out; its text is kept and still saved, so a value typed earlier
     * comes back when the box is ticked again.
     */
    private void updateComponents() {
        detailed.setEnabled(detailedEnabled.isSelected());
        cursor.setEnabled(cursorEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // All components are copied into nodeSettings before validation. A blank organization id
        // or result format then throws InvalidSettingsException before anything is written to
        // settings.
        nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
        nodeSettings.detailed(detailed.getText());
        nodeSettings.detailedEnabled(detailedEnabled.isSelected());
        nodeSettings.cursor(cursor.getText());
        nodeSettings.cursorEnabled(cursorEnabled.isSelected());
        // Stores the mapper's identifier rather than the object; getResponseMapper later finds the
        // instance by matching this string.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the defaults inside loadSettingsFrom before the values are
        // pushed into the components.
        nodeSettings.loadSettingsFrom(settings);

        organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
        detailed.setText(nodeSettings.detailed());
        detailedEnabled.setSelected(nodeSettings.detailedEnabled());
        cursor.setText(nodeSettings.cursor());
        cursorEnabled.setSelected(nodeSettings.cursorEnabled());
        // This selects correctly because getResponseMapper returns the same instance that sits in
        // the combo's model.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Runs last because the setSelected calls above do not trigger the listeners, so the
        // enabled state of the fields would otherwise be stale.
        updateComponents();
    }
}
