/*
 * Builds the Swing options tab for the file-size node and moves values between its widgets and a
 * FileSizeNodeSettings instance. Rows sit in a three-column grid: a clickable label, then either
 * an enable checkbox or an empty placeholder, then the editor. On load, stored settings are read
 * into the settings object and pushed into the widgets. On save, widget values are copied back and
 * validated, and they are written only if validation passes.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.filesize;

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

class FileSizeNodeDialog extends NodeDialogPane {

    /**
     * A working copy that translates between the widgets and the stored settings; it is
     * overwritten on every load and save.
     */
    private final FileSizeNodeSettings nodeSettings = new FileSizeNodeSettings();

    private FilePicker fileInput;

    private JComboBox<String> comparator;

    private JCheckBox comparatorEnabled;

    private JTextField fileSize;

    private JComboBox<ResponseMapper> resultFormat;

    FileSizeNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row resets gridx to 0 and advances gridy; weightx is 1 only in the third column, so
     * that column takes any extra width.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Label for fileInput

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label0 = new LabelButton("File Input:");
        panel.add(label0, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty placeholder fills the checkbox column for rows that have no enable checkbox,
        // so every editor stays in the third column.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        fileInput = new FilePicker();
        panel.add(fileInput, c);

        // Enabled and label for comparator

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton label1 = new LabelButton("Comparator:");
        panel.add(label1, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        comparatorEnabled = new JCheckBox();
        // Both the checkbox and a click on its label toggle the enable state, and both refresh
        // which editors are active.
        comparatorEnabled.addActionListener(e -> updateComponents());
        label1.addActionListener(e -> {
            comparatorEnabled.setSelected(!comparatorEnabled.isSelected());
            updateComponents();
        });
        panel.add(comparatorEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Offers the fixed comparator names; the combo is not editable, so only these three values
        // can be picked.
        comparator = new JComboBox<>(FileSizeNodeSettings.COMPARATOR_VALUES);
        panel.add(comparator, c);

        // Label for fileSize

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label2 = new LabelButton("File Size:");
        panel.add(label2, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        fileSize = new JTextField(30);
        panel.add(fileSize, c);

        // result configuration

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
        resultFormat = new JComboBox<>(FileSizeNodeSettings.MAPPERS);
        // Draws each mapper through the shared renderer instead of the default toString text.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Enables the comparator choice only while its checkbox is ticked; the selected value is kept
     * and still saved while disabled.
     */
    private void updateComponents() {
        comparator.setEnabled(comparatorEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());

        nodeSettings.comparator((String) comparator.getSelectedItem());
        nodeSettings.comparatorEnabled(comparatorEnabled.isSelected());

        nodeSettings.fileSize(fileSize.getText());

        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());

        // A non-editable combo ignores an item that is not in COMPARATOR_VALUES and keeps its
        // previous selection.
        comparator.setSelectedItem(nodeSettings.comparator());
        comparatorEnabled.setSelected(nodeSettings.comparatorEnabled());

        fileSize.setText(nodeSettings.fileSize());

        // getResponseMapper throws NoSuchElementException if the stored format matches no entry in
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // setSelected fires no action event, so the comparator's enabled state has to be refreshed
        // here by hand.
        updateComponents();
    }

}
