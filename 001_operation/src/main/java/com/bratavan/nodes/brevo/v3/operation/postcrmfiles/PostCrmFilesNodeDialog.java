/*
 * Builds the options dialog for the node that uploads a file: one tab with a file picker, three
 * optional identifiers each gated by a checkbox, and a result-format selector. Values pass through
 * a private PostCrmFilesNodeSettings object. loadSettingsFrom fills it from the stored settings
 * and then copies it into the widgets. saveSettingsTo does the reverse: it fills it from the
 * widgets, validates it and writes it out. updateComponents keeps each ID input's enabled state in
 * line with its checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmfiles;

import com.bratavan.nodes.brevo.v3.FilePicker;
import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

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

class PostCrmFilesNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and the settings store; the same instance is reused for
     * every load and save.
     */
    private final PostCrmFilesNodeSettings nodeSettings = new PostCrmFilesNodeSettings();

    private FilePicker file;
    private JTextField dealId;
    /**
     * An unchecked ID keeps its value and is still saved; only its input is disabled in the form.
     */
    private JCheckBox dealIdEnabled;
    private JSpinner contactId;
    private JCheckBox contactIdEnabled;
    private JTextField companyId;
    private JCheckBox companyIdEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    PostCrmFilesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is shared by all rows, so each row resets gridx, weightx, fill
        // and anchor before adding; if one were left out, the previous row's value would carry
        // over. Each row has three columns: a right-aligned label, a checkbox or empty
        // placeholder, and an input that stretches with weightx 1.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        int y = 0;

        c.gridy = y;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileLabel = new LabelButton("File:");
        panel.add(fileLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the checkbox column for the mandatory field, so the picker lines
        // up with the ID inputs in the third column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        file = new FilePicker();
        panel.add(file, c);
        y++;

        c.gridy = y;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton dealIdLabel = new LabelButton("Deal Id:");
        panel.add(dealIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        dealIdEnabled = new JCheckBox();
        dealIdEnabled.addActionListener((ActionEvent e) -> { updateComponents(); });
        // Clicking the label toggles the checkbox, but setSelected does not fire the checkbox's
        // ActionListener, so updateComponents must be called here too.
        dealIdLabel.addActionListener((ActionEvent e) -> { dealIdEnabled.setSelected(!dealIdEnabled.isSelected()); updateComponents(); });
        panel.add(dealIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        dealId = new JTextField(30);
        panel.add(dealId, c);
        y++;

        c.gridy = y;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton contactIdLabel = new LabelButton("Contact Id:");
        panel.add(contactIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contactIdEnabled = new JCheckBox();
        contactIdEnabled.addActionListener((ActionEvent e) -> { updateComponents(); });
        contactIdLabel.addActionListener((ActionEvent e) -> { contactIdEnabled.setSelected(!contactIdEnabled.isSelected()); updateComponents(); });
        panel.add(contactIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A null minimum and maximum leave the spinner unbounded, stepping by 1 from the default
        // of 0. The model holds Integer values, which the cast in saveSettingsTo relies on.
        contactId = new JSpinner(new SpinnerNumberModel(PostCrmFilesNodeSettings.CONTACT_ID_DEFAULT_VALUE, PostCrmFilesNodeSettings.CONTACT_ID_MINIMUM_VALUE, PostCrmFilesNodeSettings.CONTACT_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(contactId, c);
        y++;

        c.gridy = y;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton companyIdLabel = new LabelButton("Company Id:");
        panel.add(companyIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        companyIdEnabled = new JCheckBox();
        companyIdEnabled.addActionListener((ActionEvent e) -> { updateComponents(); });
        companyIdLabel.addActionListener((ActionEvent e) -> { companyIdEnabled.setSelected(!companyIdEnabled.isSelected()); updateComponents(); });
        panel.add(companyIdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        companyId = new JTextField(30);
        panel.add(companyId, c);
        y++;

        c.gridy = y;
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
        // Choices come directly from the MAPPERS array; the renderer controls how each mapper is
        // shown.
        resultFormat = new JComboBox<>(PostCrmFilesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        y++;

        return panel;
    }

    /**
     * Only user clicks reach this through the listeners, so it must be called again after any
     * programmatic change to the checkboxes.
     */
    private void updateComponents() {
        dealId.setEnabled(dealIdEnabled.isSelected());
        contactId.setEnabled(contactIdEnabled.isSelected());
        companyId.setEnabled(companyIdEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Copies every widget into the staging settings, disabled IDs included, then validates. A
        // missing file or result format throws InvalidSettingsException before anything is
        // written.
        nodeSettings.file(file.getFile());
        nodeSettings.dealId(dealId.getText());
        nodeSettings.dealIdEnabled(dealIdEnabled.isSelected());
        nodeSettings.contactId((Integer) contactId.getValue());
        nodeSettings.contactIdEnabled(contactIdEnabled.isSelected());
        nodeSettings.companyId(companyId.getText());
        nodeSettings.companyIdEnabled(companyIdEnabled.isSelected());
        // Only the selected mapper's identifier string is stored; the combo box starts with the
        // first of the non-empty MAPPERS selected.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Order matters: the staging object is loaded first and then pushed into the widgets.
        nodeSettings.loadSettingsFrom(settings);

        file.setFile(nodeSettings.file());
        dealId.setText(nodeSettings.dealId());
        dealIdEnabled.setSelected(nodeSettings.dealIdEnabled());
        contactId.setValue(nodeSettings.contactId());
        contactIdEnabled.setSelected(nodeSettings.contactIdEnabled());
        companyId.setText(nodeSettings.companyId());
        companyIdEnabled.setSelected(nodeSettings.companyIdEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // MAPPERS entry.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // setSelected above fires no action events, so enabled states are refreshed here to match
        // the loaded checkboxes.
        updateComponents();
    }
}
