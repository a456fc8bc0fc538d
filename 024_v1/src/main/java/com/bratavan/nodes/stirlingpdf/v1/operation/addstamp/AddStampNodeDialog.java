/*
 * Builds the settings dialog for a node that adds a stamp to a file: one Options tab holds a row
 * per parameter, each row being a clickable label, an optional checkbox and an editor widget. Most
 * parameters are optional, and their checkbox decides through updateComponents whether the editor
 * can be edited; the file input, stamp type and result format rows have no checkbox. The dialog
 * keeps one AddStampNodeSettings instance as the bridge to KNIME: loadSettingsFrom fills it and
 * then copies it into the widgets, and saveSettingsTo copies the widgets back into it, validates
 * it and writes it out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addstamp;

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

/**
 * Defines the node dialog.
 */
class AddStampNodeDialog extends NodeDialogPane {

    /**
     * Shared by loadSettingsFrom and saveSettingsTo, so values loaded but not shown in the dialog
     * stay in this object between a load and the next save; saving overwrites every field the
     * dialog shows before validating.
     */
    private final AddStampNodeSettings nodeSettings = new AddStampNodeSettings();

    private FilePicker fileInput;
    /**
     * Each optional parameter is a pair of fields, an editor and a matching ...Enabled checkbox;
     * the checkbox only toggles whether the editor is editable, and both the editor value and the
     * flag are saved, so unticking a box keeps the typed value.
     */
    private JTextField pageNumbers;
    private JCheckBox pageNumbersEnabled;
    private JComboBox<String> stampType;
    private JTextField stampText;
    private JCheckBox stampTextEnabled;
    private FilePicker stampImage;
    private JCheckBox stampImageEnabled;
    private JComboBox<String> alphabet;
    private JCheckBox alphabetEnabled;
    private JTextField fontSize;
    private JCheckBox fontSizeEnabled;
    private JTextField rotation;
    private JCheckBox rotationEnabled;
    private JTextField opacity;
    private JCheckBox opacityEnabled;
    private JSpinner position;
    private JCheckBox positionEnabled;
    private JTextField overrideX;
    private JCheckBox overrideXEnabled;
    private JTextField overrideY;
    private JCheckBox overrideYEnabled;
    private JComboBox<String> customMargin;
    private JCheckBox customMarginEnabled;
    private JTextField customColor;
    private JCheckBox customColorEnabled;
    /**
     * Holds ResponseMapper objects rather than strings; only the chosen mapper's identifier is
     * stored in the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * All widget fields are assigned inside createOptionsPanel, so the listeners and
     * updateComponents can rely on them only once this constructor has returned.
     */
    AddStampNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out a three-column grid with one row per parameter: column 0 holds the right-aligned
     * label, column 1 the enable checkbox or an empty placeholder, and column 2 the editor, which
     * takes all spare width. Each row follows the same steps, raising gridy and resetting gridx,
     * weightx, fill and anchor, because one constraints object is shared by every add call.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        // Adds 10 pixels of empty padding between the dialog edge and the grid.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // GridBagLayout copies the constraints when a component is added, so this single object
        // can be changed freely between add calls without moving components that were added
        // earlier.
        final GridBagConstraints constraints = new GridBagConstraints();
        // Every cell gets 2 pixels of spacing on each side.
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;

        constraints.gridx = 0;
        // The label column has weight 0 and no fill, so it stays at its preferred width and the
        // editor column absorbs any resizing.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty label holds column 1 for rows that have no enable checkbox, so the editors of
        // every row still start in column 2 and line up.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        // Weight 1 on the editor column alone gives it all extra horizontal space when the dialog
        // is widened.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);

        // Starts the next row; the fields that follow are reset because the previous row left fill
        // on HORIZONTAL and weightx at 1.
        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton pageNumbersLabel = new LabelButton("Page Numbers:");
        panel.add(pageNumbersLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        pageNumbersEnabled = new JCheckBox();
        // A direct click on the checkbox fires an action event, which refreshes which editors are
        // enabled.
        pageNumbersEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code. setSelected does not fire
        // ActionListeners, so updateComponents has to be called here explicitly or the editor's
        // enabled state would fall out of step with the box.
        pageNumbersLabel.addActionListener(e -> {
            pageNumbersEnabled.setSelected(!pageNumbersEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageNumbersEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The 30 columns only set the field's preferred width; horizontal fill still stretches it
        // to the column.
        pageNumbers = new JTextField(30);
        panel.add(pageNumbers, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton stampTypeLabel = new LabelButton("Stamp Type:");
        panel.add(stampTypeLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The choices come from the settings class, so a value stored in the settings can only be
        // shown if it appears in this array.
        stampType = new JComboBox<>(AddStampNodeSettings.STAMP_TYPE_VALUES);
        panel.add(stampType, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // Same row pattern as Page Numbers: label, enable checkbox with a label-click toggle, then
        // the editor.
        final LabelButton stampTextLabel = new LabelButton("Stamp Text:");
        panel.add(stampTextLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        stampTextEnabled = new JCheckBox();
        stampTextEnabled.addActionListener(e -> updateComponents());
        stampTextLabel.addActionListener(e -> {
            stampTextEnabled.setSelected(!stampTextEnabled.isSelected());
            updateComponents();
        });
        panel.add(stampTextEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        stampText = new JTextField(30);
        panel.add(stampText, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton stampImageLabel = new LabelButton("Stamp Image:");
        panel.add(stampImageLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        stampImageEnabled = new JCheckBox();
        stampImageEnabled.addActionListener(e -> updateComponents());
        stampImageLabel.addActionListener(e -> {
            stampImageEnabled.setSelected(!stampImageEnabled.isSelected());
            updateComponents();
        });
        panel.add(stampImageEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The stamp image uses the same file picker widget as the input file, and only its enabled
        // state depends on the checkbox.
        stampImage = new FilePicker();
        panel.add(stampImage, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton alphabetLabel = new LabelButton("Alphabet:");
        panel.add(alphabetLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        alphabetEnabled = new JCheckBox();
        alphabetEnabled.addActionListener(e -> updateComponents());
        alphabetLabel.addActionListener(e -> {
            alphabetEnabled.setSelected(!alphabetEnabled.isSelected());
            updateComponents();
        });
        panel.add(alphabetEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The alphabet choices come from the settings class, like the stamp type choices.
        alphabet = new JComboBox<>(AddStampNodeSettings.ALPHABET_VALUES);
        panel.add(alphabet, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton fontSizeLabel = new LabelButton("Font Size:");
        panel.add(fontSizeLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        fontSizeEnabled = new JCheckBox();
        fontSizeEnabled.addActionListener(e -> updateComponents());
        fontSizeLabel.addActionListener(e -> {
            fontSizeEnabled.setSelected(!fontSizeEnabled.isSelected());
            updateComponents();
        });
        panel.add(fontSizeEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fontSize = new JTextField(30);
        panel.add(fontSize, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton rotationLabel = new LabelButton("Rotation:");
        panel.add(rotationLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        rotationEnabled = new JCheckBox();
        rotationEnabled.addActionListener(e -> updateComponents());
        rotationLabel.addActionListener(e -> {
            rotationEnabled.setSelected(!rotationEnabled.isSelected());
            updateComponents();
        });
        panel.add(rotationEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        rotation = new JTextField(30);
        panel.add(rotation, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton opacityLabel = new LabelButton("Opacity:");
        panel.add(opacityLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        opacityEnabled = new JCheckBox();
        opacityEnabled.addActionListener(e -> updateComponents());
        opacityLabel.addActionListener(e -> {
            opacityEnabled.setSelected(!opacityEnabled.isSelected());
            updateComponents();
        });
        panel.add(opacityEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        opacity = new JTextField(30);
        panel.add(opacity, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton positionLabel = new LabelButton("Position:");
        panel.add(positionLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        positionEnabled = new JCheckBox();
        positionEnabled.addActionListener(e -> updateComponents());
        positionLabel.addActionListener(e -> {
            positionEnabled.setSelected(!positionEnabled.isSelected());
            updateComponents();
        });
        panel.add(positionEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The spinner takes its default, lower and upper bound from the settings constants and
        // steps by 1 on each arrow click, so its value is always an Integer, which saveSettingsTo
        // relies on.
        position = new JSpinner(
                new SpinnerNumberModel(
                        AddStampNodeSettings.POSITION_DEFAULT_VALUE,
                        AddStampNodeSettings.POSITION_MINIMUM_VALUE,
                        AddStampNodeSettings.POSITION_MAXIMUM_VALUE,
                        Integer.valueOf(1)));
        panel.add(position, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton overrideXLabel = new LabelButton("Override X:");
        panel.add(overrideXLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        overrideXEnabled = new JCheckBox();
        overrideXEnabled.addActionListener(e -> updateComponents());
        overrideXLabel.addActionListener(e -> {
            overrideXEnabled.setSelected(!overrideXEnabled.isSelected());
            updateComponents();
        });
        panel.add(overrideXEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        overrideX = new JTextField(30);
        panel.add(overrideX, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton overrideYLabel = new LabelButton("Override Y:");
        panel.add(overrideYLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        overrideYEnabled = new JCheckBox();
        overrideYEnabled.addActionListener(e -> updateComponents());
        overrideYLabel.addActionListener(e -> {
            overrideYEnabled.setSelected(!overrideYEnabled.isSelected());
            updateComponents();
        });
        panel.add(overrideYEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        overrideY = new JTextField(30);
        panel.add(overrideY, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton customMarginLabel = new LabelButton("Custom Margin:");
        panel.add(customMarginLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        customMarginEnabled = new JCheckBox();
        customMarginEnabled.addActionListener(e -> updateComponents());
        customMarginLabel.addActionListener(e -> {
            customMarginEnabled.setSelected(!customMarginEnabled.isSelected());
            updateComponents();
        });
        panel.add(customMarginEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Custom margin is a fixed list from the settings class rather than free text, unlike the
        // other layout values such as Override X and Y.
        customMargin = new JComboBox<>(AddStampNodeSettings.CUSTOM_MARGIN_VALUES);
        panel.add(customMargin, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton customColorLabel = new LabelButton("Custom Color:");
        panel.add(customColorLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        customColorEnabled = new JCheckBox();
        customColorEnabled.addActionListener(e -> updateComponents());
        customColorLabel.addActionListener(e -> {
            customColorEnabled.setSelected(!customColorEnabled.isSelected());
            updateComponents();
        });
        panel.add(customColorEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The colour is kept as free text here; the dialog itself does not parse or check it
        // before handing it to the settings.
        customColor = new JTextField(30);
        panel.add(customColor, constraints);

        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        // This label is not stored because, with no checkbox to toggle, its clicks have no
        // listener attached.
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // MAPPERS supplies the choices, and the custom renderer controls how each ResponseMapper
        // is displayed in the list.
        resultFormat = new JComboBox<>(AddStampNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;
        return panel;
    }

    /**
     * Brings every optional editor's enabled state in line with its checkbox; the file input,
     * stamp type and result format widgets are left alone because they have no checkbox. It must
     * run after any code change to a checkbox, because setSelected alone does not trigger the
     * listeners that call it.
     */
    private void updateComponents() {
        pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
        stampText.setEnabled(stampTextEnabled.isSelected());
        stampImage.setEnabled(stampImageEnabled.isSelected());
        alphabet.setEnabled(alphabetEnabled.isSelected());
        fontSize.setEnabled(fontSizeEnabled.isSelected());
        rotation.setEnabled(rotationEnabled.isSelected());
        opacity.setEnabled(opacityEnabled.isSelected());
        position.setEnabled(positionEnabled.isSelected());
        overrideX.setEnabled(overrideXEnabled.isSelected());
        overrideY.setEnabled(overrideYEnabled.isSelected());
        customMargin.setEnabled(customMarginEnabled.isSelected());
        customColor.setEnabled(customColorEnabled.isSelected());
    }

    /**
     * Copies every widget into the shared settings object, then validates and writes it; KNIME
     * calls this when the user applies or confirms the dialog.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // The input file has no enable flag, so it is always stored as whatever the picker
        // currently holds.
        nodeSettings.fileInput(fileInput.getFile());
        // Text is stored even when the box is unticked, so the value the user typed is kept and
        // comes back the next time the dialog is loaded.
        nodeSettings.pageNumbers(pageNumbers.getText());
        nodeSettings.pageNumbersEnabled(pageNumbersEnabled.isSelected());
        // The combo boxes are not editable, so getSelectedItem returns one of the values from
        // STAMP_TYPE_VALUES and the cast to String matches the array's element type.
        nodeSettings.stampType((String) stampType.getSelectedItem());
        nodeSettings.stampText(stampText.getText());
        nodeSettings.stampTextEnabled(stampTextEnabled.isSelected());
        nodeSettings.stampImage(stampImage.getFile());
        nodeSettings.stampImageEnabled(stampImageEnabled.isSelected());
        nodeSettings.alphabet((String) alphabet.getSelectedItem());
        nodeSettings.alphabetEnabled(alphabetEnabled.isSelected());
        nodeSettings.fontSize(fontSize.getText());
        nodeSettings.fontSizeEnabled(fontSizeEnabled.isSelected());
        nodeSettings.rotation(rotation.getText());
        nodeSettings.rotationEnabled(rotationEnabled.isSelected());
        nodeSettings.opacity(opacity.getText());
        nodeSettings.opacityEnabled(opacityEnabled.isSelected());
        // The spinner model was built with Integer values, so getValue yields an Integer and this
        // cast unboxes it; for example, a spinner showing 5 stores the int 5.
        nodeSettings.position((int) position.getValue());
        nodeSettings.positionEnabled(positionEnabled.isSelected());
        nodeSettings.overrideX(overrideX.getText());
        nodeSettings.overrideXEnabled(overrideXEnabled.isSelected());
        nodeSettings.overrideY(overrideY.getText());
        nodeSettings.overrideYEnabled(overrideYEnabled.isSelected());
        nodeSettings.customMargin((String) customMargin.getSelectedItem());
        nodeSettings.customMarginEnabled(customMarginEnabled.isSelected());
        nodeSettings.customColor(customColor.getText());
        nodeSettings.customColorEnabled(customColorEnabled.isSelected());
        // Only the mapper's identifier string is persisted, not the object; loadSettingsFrom turns
        // it back into a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so if it throws InvalidSettingsException the
        // exception leaves this method and the node settings are not updated.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Refreshes the dialog each time it opens: the stored values go into the shared settings
     * object first, then each widget is set from it; the input specs are not used.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] input) throws NotConfigurableException {
        // This must come first, because every getter below reads from the state it loads.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        pageNumbers.setText(nodeSettings.pageNumbers());
        pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
        // On a non-editable JComboBox, setSelectedItem with a value not found in the list leaves
        // the current selection unchanged, so a stored stamp type outside STAMP_TYPE_VALUES shows
        // whatever was selected before.
        stampType.setSelectedItem(nodeSettings.stampType());
        stampText.setText(nodeSettings.stampText());
        stampTextEnabled.setSelected(nodeSettings.stampTextEnabled());
        // The file picker is set even when its checkbox is off, so a stored stamp image path stays
        // visible and greyed out rather than being cleared.
        stampImage.setFile(nodeSettings.stampImage());
        stampImageEnabled.setSelected(nodeSettings.stampImageEnabled());
        alphabet.setSelectedItem(nodeSettings.alphabet());
        alphabetEnabled.setSelected(nodeSettings.alphabetEnabled());
        fontSize.setText(nodeSettings.fontSize());
        fontSizeEnabled.setSelected(nodeSettings.fontSizeEnabled());
        rotation.setText(nodeSettings.rotation());
        rotationEnabled.setSelected(nodeSettings.rotationEnabled());
        opacity.setText(nodeSettings.opacity());
        opacityEnabled.setSelected(nodeSettings.opacityEnabled());
        // The value goes straight into the spinner model; the arrow buttons then step by 1 from it
        // within the model's bounds.
        position.setValue(nodeSettings.position());
        positionEnabled.setSelected(nodeSettings.positionEnabled());
        overrideX.setText(nodeSettings.overrideX());
        overrideXEnabled.setSelected(nodeSettings.overrideXEnabled());
        overrideY.setText(nodeSettings.overrideY());
        overrideYEnabled.setSelected(nodeSettings.overrideYEnabled());
        // A stored margin that is not one of CUSTOM_MARGIN_VALUES leaves the combo box on its
        // previous choice, as with the stamp type.
        customMargin.setSelectedItem(nodeSettings.customMargin());
        customMarginEnabled.setSelected(nodeSettings.customMarginEnabled());
        customColor.setText(nodeSettings.customColor());
        customColorEnabled.setSelected(nodeSettings.customColorEnabled());
        // Selection works by equality against the MAPPERS entries, so the mapper returned by
        // getResponseMapper must equal one of them, or the previous selection stays.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Loading used setSelected on every checkbox, which fires no action events, so this call
        // is what actually enables or disables the editors to match the loaded flags.
        updateComponents();
    }
}
