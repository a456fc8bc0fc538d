/*
 * Builds the configuration dialog for the page-deletion node, with a file picker, an optional
 * page-numbers text field that has an enable checkbox, and a result-format combo box on a
 * three-column grid. Clicking the checkbox, clicking its label and loading settings all route
 * through updateComponents, which keeps the text field enabled only while the checkbox is ticked.
 * Saving copies every widget value into the private settings object, validates it and then writes.
 * Loading goes the other way and ends by syncing the enabled state.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.deletepages;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

class DeletePagesNodeDialog extends NodeDialogPane {

    private final DeletePagesNodeSettings nodeSettings = new DeletePagesNodeSettings();

    private FilePicker fileInput;

    /**
     * The text and its enable flag are stored as separate settings, so the text is kept even while
     * the option is off.
     */
    private JTextField pageNumbers;
    private JCheckBox pageNumbersEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    DeletePagesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        /* fileInput */
        var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = new FilePicker();
        panel.add(this.fileInput, c);

        /* pageNumbers */
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var pageNumbersLabel = new LabelButton("Page Numbers:");
        panel.add(pageNumbersLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // checkbox to enable or disable the optional setting
        this.pageNumbersEnabled = new JCheckBox();
        // Fires on user clicks; calling setSelected in code does not fire an action event.
        this.pageNumbersEnabled.addActionListener(e -> updateComponents());
        // make clicking the label toggle the checkbox
        pageNumbersLabel.addActionListener(e -> {
            // toggle
            this.pageNumbersEnabled.setSelected(!this.pageNumbersEnabled.isSelected());
            // Because setSelected above fires no action event, the label handler has to refresh
            // the enabled state itself.
            updateComponents();
        });
        panel.add(this.pageNumbersEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The width of 30 columns only sets the preferred size; horizontal fill stretches the
        // field to the panel width.
        this.pageNumbers = new JTextField(30);
        panel.add(this.pageNumbers, c);

        /* resultFormat */
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(DeletePagesNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // The only dependency between widgets: the text field is editable only while the checkbox
        // is ticked.
        this.pageNumbers.setEnabled(this.pageNumbersEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(this.fileInput.getFile());
        // The text is stored even when the option is disabled, so it survives turning the option
        // off and on again.
        nodeSettings.pageNumbers(this.pageNumbers.getText());
        nodeSettings.pageNumbersEnabled(this.pageNumbersEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // If validation fails, the save stops before anything is written to settings.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        this.fileInput.setFile(nodeSettings.fileInput());
        this.pageNumbers.setText(nodeSettings.pageNumbers());
        this.pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected above fires no action event; without it the field would keep
        // whatever enabled state it had before.
        updateComponents();
    }
}
