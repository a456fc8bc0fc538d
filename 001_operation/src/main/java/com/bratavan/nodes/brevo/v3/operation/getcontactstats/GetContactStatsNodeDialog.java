/*
 * Provides a Swing dialog that edits the contact-stats settings through one GridBagLayout row per
 * parameter. The optional start and end dates each pair a text field with a checkbox, and the
 * field is enabled only while its box is ticked. Clicking a date's label also flips its box.
 * loadSettingsFrom copies the stored settings into the widgets and then refreshes which fields are
 * enabled. saveSettingsTo copies the widgets back into the same nodeSettings instance, validates
 * them and writes them out.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactstats;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetContactStatsNodeDialog extends NodeDialogPane {

    /**
     * A working copy that sits between the widgets and the NodeSettings objects; it is overwritten
     * on every load and every save.
     */
    private final GetContactStatsNodeSettings nodeSettings = new GetContactStatsNodeSettings();

    private JTextField identifier;
    private JTextField startDate;
    private JCheckBox startDateEnabled;
    private JTextField endDate;
    private JCheckBox endDateEnabled;
    /**
     * Holds the mapper objects themselves; the renderer controls how each one is shown.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetContactStatsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
	private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for all rows. Each row sets gridx back to 0 and raises
        // gridy at its end, giving three columns: label, checkbox or placeholder, and field.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // The empty label fills the checkbox column, so this text field lines up with the date
        // fields; weightx 1.0 lets the field take any extra width.
        c.gridy = 0; c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST; final LabelButton identifierLabel = new LabelButton("Identifier:"); panel.add(identifierLabel, c); c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c); c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.WEST; identifier = new JTextField(30); panel.add(identifier, c); c.gridy++;        
        // The label handler flips the checkbox and then calls updateComponents itself, because
        // setSelected fires no action event and would not reach the checkbox's own listener.
        c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST; final LabelButton startDateLabel = new LabelButton("Start Date:"); panel.add(startDateLabel, c); c.gridx++; c.anchor = GridBagConstraints.WEST; startDateEnabled = new JCheckBox(); startDateEnabled.addActionListener(e -> { updateComponents(); }); startDateLabel.addActionListener(e -> { startDateEnabled.setSelected(!startDateEnabled.isSelected()); updateComponents(); }); panel.add(startDateEnabled, c); c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.WEST; startDate = new JTextField(30); panel.add(startDate, c); c.gridy++;        
        c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST; final LabelButton endDateLabel = new LabelButton("End Date:"); panel.add(endDateLabel, c); c.gridx++; c.anchor = GridBagConstraints.WEST; endDateEnabled = new JCheckBox(); endDateEnabled.addActionListener(e -> { updateComponents(); }); endDateLabel.addActionListener(e -> { endDateEnabled.setSelected(!endDateEnabled.isSelected()); updateComponents(); }); panel.add(endDateEnabled, c); c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.WEST; endDate = new JTextField(30); panel.add(endDate, c); c.gridy++;        
        // The combo lists the MAPPERS array directly, so its items are the same objects that the
        // settings resolve.
        c.gridx = 0; c.weightx = 0.0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST; panel.add(new LabelButton("Result Format:"), c); c.gridx++; c.anchor = GridBagConstraints.WEST; panel.add(new JLabel(""), c); c.gridx++; c.weightx = 1.0; c.fill = GridBagConstraints.HORIZONTAL; c.anchor = GridBagConstraints.WEST; resultFormat = new JComboBox<>(GetContactStatsNodeSettings.MAPPERS); resultFormat.setRenderer(new ResponseMapper.ListCellRenderer()); panel.add(resultFormat, c); c.gridy++;        
        
        return panel;
    }
	
	/**
	 * Enabling follows the checkbox only; a disabled field keeps its text, which is still saved.
	 */
	private void updateComponents() {
		startDate.setEnabled(startDateEnabled.isSelected());
		endDate.setEnabled(endDateEnabled.isSelected());
	}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The date text is copied whether or not its box is ticked, so an unchecked value survives
        // a save and reload.
        nodeSettings.identifier(identifier.getText());
        nodeSettings.startDate(startDate.getText());
        nodeSettings.startDateEnabled(startDateEnabled.isSelected());
        nodeSettings.endDate(endDate.getText());
        nodeSettings.endDateEnabled(endDateEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation comes before writing; an InvalidSettingsException stops the save and leaves
        // the passed settings unwritten.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        identifier.setText(nodeSettings.identifier());
        startDate.setText(nodeSettings.startDate());
        startDateEnabled.setSelected(nodeSettings.startDateEnabled());
        endDate.setText(nodeSettings.endDate());
        endDateEnabled.setSelected(nodeSettings.endDateEnabled());
        // Selects the mapper that the settings resolve from their stored format string.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Required after the checkboxes are set, since setSelected triggers no listener that would
        // update the enabled state.
        updateComponents();
    }
}
