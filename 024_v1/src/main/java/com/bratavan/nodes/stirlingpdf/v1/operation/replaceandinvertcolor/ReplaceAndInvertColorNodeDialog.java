/*
 * Builds the Swing configuration tab for the replace-and-invert-color node and moves values
 * between its widgets and a ReplaceAndInvertColorNodeSettings instance. Each of the four optional
 * parameters gets a row with a label button, an enable checkbox and an editor. Ticking the
 * checkbox, or clicking the label, switches whether that editor can be used, through
 * updateComponents. On load the stored settings are read first and then copied into the widgets.
 * On save the widgets are copied back and validated before anything is written, so a missing file
 * input blocks saving.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.replaceandinvertcolor;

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

/**
 * <code>NodeDialog</code> for the "ReplaceAndInvertColor" Node.
 * Replace or invert colors of PDF document
 */
class ReplaceAndInvertColorNodeDialog extends NodeDialogPane {

    /**
     * Dialog-local settings object that stages values between the widgets and the KNIME settings
     * store; it is a separate instance from the one the node model holds.
     */
    private final ReplaceAndInvertColorNodeSettings nodeSettings;

    private FilePicker fileInput;

    private JComboBox<String> replaceAndInvertOption;

    /**
     * An enable checkbox only decides whether its paired value is sent; the value is still kept
     * and saved while the box is unchecked.
     */
    private JCheckBox replaceAndInvertOptionEnabled;

    private JComboBox<String> highContrastColorCombination;

    private JCheckBox highContrastColorCombinationEnabled;

    private JTextField backGroundColor;

    private JCheckBox backGroundColorEnabled;

    private JTextField textColor;

    private JCheckBox textColorEnabled;

    /**
     * Holds ResponseMapper objects rather than strings; saving stores only the selected mapper's
     * identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /** New pane for configuring the node. */
    ReplaceAndInvertColorNodeDialog() {
        super();
        nodeSettings = new ReplaceAndInvertColorNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid with one row per setting: column 0 holds the right-aligned
     * label, column 1 the enable checkbox or an empty placeholder, and column 2 the editor. Only
     * the editor gets weightx 1 and horizontal fill, so it takes up extra width. The one
     * constraints object is changed before every add, so each row must reset gridx, weightx, fill
     * and anchor at its start.
     */
    private Component createOptionsPanel() {
        JPanel jPanel = new JPanel(new GridBagLayout());
        jPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        jPanel.add(fileInputLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 for the file input, which has no checkbox, so its picker
        // lines up with the editors in the rows that do have one.
        jPanel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        jPanel.add(fileInput, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton replaceAndInvertOptionLabel = new LabelButton("Replace and Invert Option:");
        jPanel.add(replaceAndInvertOptionLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        replaceAndInvertOptionEnabled = new JCheckBox();
        replaceAndInvertOptionEnabled.addActionListener(e -> this.updateComponents());
        // Clicking the label flips the checkbox by hand. setSelected fires none of the checkbox's
        // action listeners, so updateComponents has to be called here explicitly.
        replaceAndInvertOptionLabel.addActionListener(e -> {
            replaceAndInvertOptionEnabled.setSelected(!replaceAndInvertOptionEnabled.isSelected());
            this.updateComponents();
        });
        jPanel.add(replaceAndInvertOptionEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        replaceAndInvertOption = new JComboBox<String>(ReplaceAndInvertColorNodeSettings.REPLACE_AND_INVERT_OPTION_VALUES);
        jPanel.add(replaceAndInvertOption, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton highContrastColorCombinationLabel = new LabelButton("High Contrast Color Combination:");
        jPanel.add(highContrastColorCombinationLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        highContrastColorCombinationEnabled = new JCheckBox();
        highContrastColorCombinationEnabled.addActionListener(e -> this.updateComponents());
        highContrastColorCombinationLabel.addActionListener(e -> {
            highContrastColorCombinationEnabled.setSelected(!highContrastColorCombinationEnabled.isSelected());
            this.updateComponents();
        });
        jPanel.add(highContrastColorCombinationEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        highContrastColorCombination = new JComboBox<String>(ReplaceAndInvertColorNodeSettings.HIGH_CONTRAST_COLOR_COMBINATION_VALUES);
        jPanel.add(highContrastColorCombination, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton backGroundColorLabel = new LabelButton("Back Ground Color:");
        jPanel.add(backGroundColorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        backGroundColorEnabled = new JCheckBox();
        backGroundColorEnabled.addActionListener(e -> this.updateComponents());
        backGroundColorLabel.addActionListener(e -> {
            backGroundColorEnabled.setSelected(!backGroundColorEnabled.isSelected());
            this.updateComponents();
        });
        jPanel.add(backGroundColorEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Free-text color field with a preferred width of 30 columns; its contents are not checked
        // here, and an empty field is saved as an empty string.
        backGroundColor = new JTextField(30);
        jPanel.add(backGroundColor, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton textColorLabel = new LabelButton("Text Color:");
        jPanel.add(textColorLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        textColorEnabled = new JCheckBox();
        textColorEnabled.addActionListener(e -> this.updateComponents());
        textColorLabel.addActionListener(e -> {
            textColorEnabled.setSelected(!textColorEnabled.isSelected());
            this.updateComponents();
        });
        jPanel.add(textColorEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        textColor = new JTextField(30);
        jPanel.add(textColor, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        jPanel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        jPanel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ReplaceAndInvertColorNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper appears in the list, instead of relying on
        // its toString.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        jPanel.add(resultFormat, c);

        c.gridy++;

        return jPanel;
    }

    /**
     * Copies each enable checkbox's state onto its editor. The file picker and result format have
     * no checkbox and are never disabled here.
     */
    private void updateComponents() {
        replaceAndInvertOption.setEnabled(replaceAndInvertOptionEnabled.isSelected());
        highContrastColorCombination.setEnabled(highContrastColorCombinationEnabled.isSelected());
        backGroundColor.setEnabled(backGroundColorEnabled.isSelected());
        textColor.setEnabled(textColorEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings and validates before writing. An
     * InvalidSettingsException, for example for an empty file path, stops the method before
     * anything reaches settings.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.replaceAndInvertOption((String) replaceAndInvertOption.getSelectedItem());
        nodeSettings.replaceAndInvertOptionEnabled(replaceAndInvertOptionEnabled.isSelected());
        nodeSettings.highContrastColorCombination((String) highContrastColorCombination.getSelectedItem());
        nodeSettings.highContrastColorCombinationEnabled(highContrastColorCombinationEnabled.isSelected());
        nodeSettings.backGroundColor(backGroundColor.getText());
        nodeSettings.backGroundColorEnabled(backGroundColorEnabled.isSelected());
        nodeSettings.textColor(textColor.getText());
        nodeSettings.textColorEnabled(textColorEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Reads the stored values into nodeSettings first, where missing keys fall back to defaults,
     * and then pushes them into the widgets.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        replaceAndInvertOption.setSelectedItem(nodeSettings.replaceAndInvertOption());
        replaceAndInvertOptionEnabled.setSelected(nodeSettings.replaceAndInvertOptionEnabled());
        highContrastColorCombination.setSelectedItem(nodeSettings.highContrastColorCombination());
        highContrastColorCombinationEnabled.setSelected(nodeSettings.highContrastColorCombinationEnabled());
        backGroundColor.setText(nodeSettings.backGroundColor());
        backGroundColorEnabled.setSelected(nodeSettings.backGroundColorEnabled());
        textColor.setText(nodeSettings.textColor());
        textColorEnabled.setSelected(nodeSettings.textColorEnabled());
        // Selects by the mapper object that getResponseMapper finds in MAPPERS, which is the same
        // array the combo box was built from, so the object is one of its entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs last because programmatic setSelected calls fire no action events. Without it the
        // editors' enabled state would not match the loaded checkboxes.
        updateComponents();
    }

}
