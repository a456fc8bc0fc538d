/*
 * Builds the node's one-tab Swing form as a grid of four rows (file, page numbers, search text,
 * result format), each with a label, a middle cell and an input. loadSettingsFrom reads stored
 * settings into the shared ContainsTextNodeSettings instance, copies them into the widgets, then
 * syncs whether the page-number field is editable. saveSettingsTo goes the other way: it copies
 * widget values into that same instance, validates them, and only then writes them out. A missing
 * file or search text therefore makes saving throw InvalidSettingsException, so the dialog's
 * values are not stored.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containstext;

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

class ContainsTextNodeDialog extends NodeDialogPane {

    /**
     * One settings object links the widgets and the framework settings. Load fills it before the
     * widgets are set, and save fills it from the widgets before writing.
     */
    private final ContainsTextNodeSettings nodeSettings = new ContainsTextNodeSettings();

    private FilePicker fileInput;
    private JTextField pageNumbers;
    /**
     * When unticked, the page-number field is disabled and the settings record that page numbers
     * are off. The typed text is still kept and saved.
     */
    private JCheckBox pageNumbersEnabled;
    private JTextField text;
    private JComboBox<ResponseMapper> resultFormat;

    ContainsTextNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // A single constraints object is reused for every cell. Values carry over from the
        // previous cell, so each row resets gridx, weightx, fill and anchor before adding its
        // label.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        // The middle column holds a checkbox only for optional parameters. Required ones get an
        // empty label here so that all inputs line up in the third column.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the input column gets horizontal weight, so any extra dialog width widens the
        // inputs rather than the labels.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton pageNumbersLabel = new LabelButton("Page Numbers:");
        panel.add(pageNumbersLabel, c);

        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        pageNumbersEnabled = new JCheckBox();
        pageNumbersEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox as well. setSelected does not raise an action
        // event, so the field's enabled state is refreshed here directly.
        pageNumbersLabel.addActionListener(e -> {
            pageNumbersEnabled.setSelected(!pageNumbersEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageNumbersEnabled, c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        pageNumbers = new JTextField(30);
        panel.add(pageNumbers, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton textLabel = new LabelButton("Text:");
        panel.add(textLabel, c);

        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        text = new JTextField(30);
        panel.add(text, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;

        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are exactly the entries of ContainsTextNodeSettings.MAPPERS. The renderer
        // decides how each mapper is shown in the list.
        resultFormat = new JComboBox<>(ContainsTextNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.pageNumbers(pageNumbers.getText());
        nodeSettings.pageNumbersEnabled(pageNumbersEnabled.isSelected());
        nodeSettings.text(text.getText());
        // Only the chosen mapper's identifier is stored. getResponseMapper later resolves it back
        // by matching against MAPPERS.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written. If it throws, the settings passed in receive
        // none of these values.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        pageNumbers.setText(nodeSettings.pageNumbers());
        pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
        text.setText(nodeSettings.text());
        // The mapper is looked up by the loaded identifier. If no entry in MAPPERS matches,
        // getResponseMapper throws NoSuchElementException before the combo box is set.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Setting the checkbox from code fires no action event, so the page-number field's enabled
        // state must be synced here after loading.
        updateComponents();
    }
}
