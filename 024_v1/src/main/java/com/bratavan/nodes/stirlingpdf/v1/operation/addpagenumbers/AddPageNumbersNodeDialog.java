/*
 * Builds the options tab of a node dialog for adding page numbers and moves values between its
 * widgets and a settings object. Each row of a three-column grid holds a clickable label, an
 * optional checkbox and the input. Rows with a checkbox stand for optional parameters, whose input
 * is enabled only while the box is ticked. loadSettingsFrom fills the settings object from stored
 * settings and copies each value into its widget; saveSettingsTo does the reverse and validates
 * before writing. updateComponents keeps the enabled state of the inputs in step with the
 * checkboxes after every toggle and every load.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addpagenumbers;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AddPageNumbersNodeDialog extends NodeDialogPane {

    /**
     * Used for both directions: widgets are copied into it before saving, and it is filled from
     * stored settings before the widgets are set.
     */
    private final AddPageNumbersNodeSettings nodeSettings =
            new AddPageNumbersNodeSettings();

    private FilePicker fileInput;
    private JTextField pageNumbers;
    /**
     * Each checkbox named "Enabled" controls the input field declared just above it; only four
     * such pairs exist.
     */
    private JCheckBox pageNumbersEnabled;
    private JComboBox<String> customMargin;
    private JCheckBox customMarginEnabled;
    private JTextField fontSize;
    private JComboBox<String> fontType;
    private JSpinner position;
    private JSpinner startingNumber;
    private JTextField pagesToNumber;
    private JCheckBox pagesToNumberEnabled;
    private JTextField customText;
    private JCheckBox customTextEnabled;

    /**
     * Holds mapper objects rather than strings; a custom renderer displays them, and only the
     * identifier is stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All widgets exist once the constructor returns, and both loading and saving rely on that.
     */
    AddPageNumbersNodeDialog() {
        final Component options = this.createOptionsPanel();
        this.addTab("Options", options);
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints constraints = new GridBagConstraints();
        // The same constraints object is reused for every cell, so each row resets gridx, weightx,
        // fill and anchor before placing its first cell.
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        // Column 0 holds labels aligned right against the middle column, and they take no extra
        // width.
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column in rows without a switch, so the input still
        // lands in column 2.
        panel.add(new JLabel(""), constraints);

        constraints.gridx = constraints.gridx + 1;
        // Only the input column has weight, so any extra dialog width goes to the inputs.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = new FilePicker();
        panel.add(this.fileInput, constraints);

        // Each parameter takes one grid row; gridy moves on once per row.
        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton pageNumbersLabel = new LabelButton("Page Numbers:");
        panel.add(pageNumbersLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        this.pageNumbersEnabled = new JCheckBox();
        // Ticking the box with the mouse fires an action event, which applies the enabled state
        // again.
        this.pageNumbersEnabled.addActionListener(e -> {
            this.updateComponents();
        });
        pageNumbersLabel.addActionListener(e -> {
            // setSelected fires no action event, so the label handler toggles the box and then has
            // to call updateComponents itself.
            this.pageNumbersEnabled.setSelected(!this.pageNumbersEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.pageNumbersEnabled, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.pageNumbers = new JTextField(30);
        panel.add(this.pageNumbers, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton customMarginLabel = new LabelButton("Custom Margin:");
        panel.add(customMarginLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        this.customMarginEnabled = new JCheckBox();
        this.customMarginEnabled.addActionListener(e -> {
            this.updateComponents();
        });
        customMarginLabel.addActionListener(e -> {
            this.customMarginEnabled.setSelected(!this.customMarginEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.customMarginEnabled, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Offers only the fixed margin values from the settings class, because the combo box is
        // not editable.
        this.customMargin = new JComboBox<>(AddPageNumbersNodeSettings.CUSTOM_MARGIN_VALUES);
        panel.add(this.customMargin, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton fontSizeLabel = new LabelButton("Font Size:");
        panel.add(fontSizeLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Font size is entered as free text and passed on without parsing.
        this.fontSize = new JTextField(30);
        panel.add(this.fontSize, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton fontTypeLabel = new LabelButton("Font Type:");
        panel.add(fontTypeLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.fontType = new JComboBox<>(AddPageNumbersNodeSettings.FONT_TYPE_VALUES);
        panel.add(this.fontType, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton positionLabel = new LabelButton("Position:");
        panel.add(positionLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The default, the bounds and the step of 1 come from the settings class; the number model
        // keeps edits within those bounds.
        this.position = new JSpinner(new SpinnerNumberModel(AddPageNumbersNodeSettings.POSITION_DEFAULT_VALUE,
                AddPageNumbersNodeSettings.POSITION_MINIMUM_VALUE, AddPageNumbersNodeSettings.POSITION_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(this.position, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton startingNumberLabel = new LabelButton("Starting Number:");
        panel.add(startingNumberLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.startingNumber = new JSpinner(new SpinnerNumberModel(
                AddPageNumbersNodeSettings.STARTING_NUMBER_DEFAULT_VALUE,
                AddPageNumbersNodeSettings.STARTING_NUMBER_MINIMUM_VALUE,
                AddPageNumbersNodeSettings.STARTING_NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.startingNumber, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton pagesToNumberLabel = new LabelButton("Pages to Number:");
        panel.add(pagesToNumberLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        this.pagesToNumberEnabled = new JCheckBox();
        this.pagesToNumberEnabled.addActionListener(e -> {
            this.updateComponents();
        });
        pagesToNumberLabel.addActionListener(e -> {
            this.pagesToNumberEnabled.setSelected(!this.pagesToNumberEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.pagesToNumberEnabled, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.pagesToNumber = new JTextField(30);
        panel.add(this.pagesToNumber, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton customTextLabel = new LabelButton("Custom Text:");
        panel.add(customTextLabel, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        this.customTextEnabled = new JCheckBox();
        this.customTextEnabled.addActionListener(e -> {
            this.updateComponents();
        });
        customTextLabel.addActionListener(e -> {
            this.customTextEnabled.setSelected(!this.customTextEnabled.isSelected());
            this.updateComponents();
        });
        panel.add(this.customTextEnabled, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.customText = new JTextField(30);
        panel.add(this.customText, constraints);

        constraints.gridy = constraints.gridy + 1;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // No checkbox belongs to this row, so its label gets no action listener.
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        this.resultFormat = new JComboBox<>(AddPageNumbersNodeSettings.MAPPERS);
        // The renderer is needed because the combo box holds ResponseMapper objects rather than
        // display strings.
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, constraints);

        constraints.gridy = constraints.gridy + 1;

        return panel;
    }

    private void updateComponents() {
        // Only the four optional inputs are switched here; the dialog never disables the other
        // inputs.
        this.pageNumbers.setEnabled(this.pageNumbersEnabled.isSelected());
        this.customMargin.setEnabled(this.customMarginEnabled.isSelected());
        this.pagesToNumber.setEnabled(this.pagesToNumberEnabled.isSelected());
        this.customText.setEnabled(this.customTextEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget is copied, including the inputs of unticked options, so their text is saved
        // along with a false flag and comes back on the next load.
        this.nodeSettings.fileInput(this.fileInput.getFile());
        this.nodeSettings.pageNumbers(this.pageNumbers.getText());
        this.nodeSettings.pageNumbersEnabled(this.pageNumbersEnabled.isSelected());
        this.nodeSettings.customMargin((String) this.customMargin.getSelectedItem());
        this.nodeSettings.customMarginEnabled(this.customMarginEnabled.isSelected());
        this.nodeSettings.fontSize(this.fontSize.getText());
        this.nodeSettings.fontType((String) this.fontType.getSelectedItem());
        // The casts unbox the spinner's Object value, which works while the model's numbers are
        // Integers.
        this.nodeSettings.position((int) this.position.getValue());
        this.nodeSettings.startingNumber((int) this.startingNumber.getValue());
        this.nodeSettings.pagesToNumber(this.pagesToNumber.getText());
        this.nodeSettings.pagesToNumberEnabled(this.pagesToNumberEnabled.isSelected());
        this.nodeSettings.customText(this.customText.getText());
        this.nodeSettings.customTextEnabled(this.customTextEnabled.isSelected());
        // Only the mapper's identifier is stored; loading maps it back to an object through
        // getResponseMapper.
        this.nodeSettings.resultFormat(
                ((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so if it throws, the outgoing settings stay
        // as they were.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Stored values reach the widgets only through nodeSettings.
        this.nodeSettings.loadSettingsFrom(settings);
        this.fileInput.setFile(this.nodeSettings.fileInput());
        this.pageNumbers.setText(this.nodeSettings.pageNumbers());
        this.pageNumbersEnabled.setSelected(this.nodeSettings.pageNumbersEnabled());
        // For a non-editable combo box, a stored string that is not among the offered values
        // leaves the previous selection in place.
        this.customMargin.setSelectedItem(this.nodeSettings.customMargin());
        this.customMarginEnabled.setSelected(this.nodeSettings.customMarginEnabled());
        this.fontSize.setText(this.nodeSettings.fontSize());
        this.fontType.setSelectedItem(this.nodeSettings.fontType());
        this.position.setValue(this.nodeSettings.position());
        this.startingNumber.setValue(this.nodeSettings.startingNumber());
        this.pagesToNumber.setText(this.nodeSettings.pagesToNumber());
        this.pagesToNumberEnabled.setSelected(this.nodeSettings.pagesToNumberEnabled());
        this.customText.setText(this.nodeSettings.customText());
        this.customTextEnabled.setSelected(this.nodeSettings.customTextEnabled());
        // Selection works only if the returned mapper equals one of the list entries.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // The setSelected calls above fire no action events, so the enabled states are refreshed
        // here, after all checkboxes have been set.
        this.updateComponents();
    }
}
