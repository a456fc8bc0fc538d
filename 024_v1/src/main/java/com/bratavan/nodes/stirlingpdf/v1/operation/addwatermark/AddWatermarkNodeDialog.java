/*
 * Builds the configuration dialog for an add-watermark operation as one "Options" tab laid out as
 * a grid, with one row per setting. loadSettingsFrom reads stored settings into the shared
 * AddWatermarkNodeSettings object, copies each value into its Swing component, then calls
 * updateComponents so each input's enabled state matches its checkbox. saveSettingsTo does the
 * reverse: it copies every component back into that same object, validates it, and only then
 * writes it out. Most rows pair a clickable label, an "enabled" checkbox and an input. The label,
 * the checkbox and updateComponents together decide whether that input can be edited. The
 * constructor builds all components, so every field is set before the framework calls load or
 * save.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.addwatermark;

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
 * Dialog side of the watermark node; it holds no values of its own beyond the Swing components and
 * the reused nodeSettings buffer.
 */
class AddWatermarkNodeDialog extends NodeDialogPane {

    /**
     * One settings instance is reused for every load and save. loadSettingsFrom fills it from
     * stored settings, and saveSettingsTo overwrites every field from the components before
     * writing, so nothing stale from a load leaks into a save.
     */
    private final AddWatermarkNodeSettings nodeSettings = new AddWatermarkNodeSettings();

        /**
         * Each optional value below is paired with an xxxEnabled checkbox. The value component
         * keeps its content while disabled, and both the value and its flag are saved, so turning
         * an option off does not lose what was typed.
         */
        private FilePicker fileInput;
        private JComboBox<String> watermarkType;
        private JTextField watermarkText;
        private JCheckBox watermarkTextEnabled;
        private FilePicker watermarkImage;
        private JCheckBox watermarkImageEnabled;
        private JComboBox<String> alphabet;
        private JCheckBox alphabetEnabled;
        private JTextField fontSize;
        private JCheckBox fontSizeEnabled;
        private JTextField rotation;
        private JCheckBox rotationEnabled;
        private JTextField opacity;
        private JCheckBox opacityEnabled;
        private JSpinner widthSpacer;
        private JCheckBox widthSpacerEnabled;
        private JSpinner heightSpacer;
        private JCheckBox heightSpacerEnabled;
        private JTextField customColor;
        private JCheckBox customColorEnabled;
        private JCheckBox convertPDFToImage;
        private JCheckBox convertPDFToImageEnabled;
        private JComboBox<ResponseMapper> resultFormat;
    
        /**
         * Builds the whole panel up front so that load and save can assume every component field
         * is already assigned.
         */
        AddWatermarkNodeDialog() {
            super();
            addTab("Options", createOptionsPanel());
        }
    
        private Component createOptionsPanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            // A single GridBagConstraints is mutated and reused for every row. Each row first
            // resets gridx, weightx, fill and anchor, because the previous row's last column
            // leaves weightx 1 and HORIZONTAL fill behind, and those would otherwise stretch the
            // next label. Column 0 is the right-aligned label, column 1 the checkbox or an empty
            // placeholder, and column 2 the input, which takes all extra width.
            GridBagConstraints c = new GridBagConstraints();
            c.insets = new Insets(2, 2, 2, 2);
            c.gridy = 0;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton fileInputLabel = new LabelButton("File Input:");
            panel.add(fileInputLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // The empty label fills column 1 for rows with no enable checkbox, so the input still
            // lands in column 2 and lines up with the other rows.
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            fileInput = new FilePicker();
            panel.add(this.fileInput, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton watermarkTypeLabel = new LabelButton("Watermark Type:");
            panel.add(watermarkTypeLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The choices come from WATERMARK_TYPE_VALUES as Strings; saveSettingsTo casts the
            // selected item back to String.
            watermarkType = new JComboBox<>(AddWatermarkNodeSettings.WATERMARK_TYPE_VALUES);
            panel.add(this.watermarkType, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton watermarkTextLabel = new LabelButton("Watermark Text:");
            panel.add(watermarkTextLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            watermarkTextEnabled = new JCheckBox();
            // Clicking the checkbox directly fires an ActionEvent, so the matching input is
            // enabled or disabled right away.
            watermarkTextEnabled.addActionListener(e -> {
                updateComponents();
            });
            // Clicking the label toggles the checkbox in code. setSelected fires no ActionEvent,
            // so the checkbox listener above does not run, and updateComponents must be called
            // here explicitly. This same pair of listeners repeats for every optional row.
            watermarkTextLabel.addActionListener(e -> {
                watermarkTextEnabled.setSelected(!watermarkTextEnabled.isSelected());
                updateComponents();
            });
            panel.add(watermarkTextEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The 30 is only a preferred width in columns, not a limit on text length.
            watermarkText = new JTextField(30);
            panel.add(this.watermarkText, c);
    
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton watermarkImageLabel = new LabelButton("Watermark Image:");
            panel.add(watermarkImageLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            watermarkImageEnabled = new JCheckBox();
            watermarkImageEnabled.addActionListener(e -> {
                updateComponents();
            });
            watermarkImageLabel.addActionListener(e -> {
                watermarkImageEnabled.setSelected(!watermarkImageEnabled.isSelected());
                updateComponents();
            });
            panel.add(watermarkImageEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            watermarkImage = new FilePicker();
            panel.add(this.watermarkImage, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton alphabetLabel = new LabelButton("Alphabet:");
            panel.add(alphabetLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            alphabetEnabled = new JCheckBox();
            alphabetEnabled.addActionListener(e -> {
                updateComponents();
            });
            alphabetLabel.addActionListener(e -> {
                alphabetEnabled.setSelected(!alphabetEnabled.isSelected());
                updateComponents();
            });
            panel.add(alphabetEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Same pattern as the watermark type combo: String choices from ALPHABET_VALUES, cast
            // back to String on save.
            alphabet = new JComboBox<>(AddWatermarkNodeSettings.ALPHABET_VALUES);
            panel.add(this.alphabet, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton fontSizeLabel = new LabelButton("Font Size:");
            panel.add(fontSizeLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            fontSizeEnabled = new JCheckBox();
            fontSizeEnabled.addActionListener(e -> {
                updateComponents();
            });
            fontSizeLabel.addActionListener(e -> {
                fontSizeEnabled.setSelected(!fontSizeEnabled.isSelected());
                updateComponents();
            });
            panel.add(fontSizeEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Font size, rotation and opacity are kept as raw text. This dialog never parses them,
            // so any format checks happen in validateSettings during save.
            fontSize = new JTextField(30);
            panel.add(this.fontSize, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton rotationLabel = new LabelButton("Rotation:");
            panel.add(rotationLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            rotationEnabled = new JCheckBox();
            rotationEnabled.addActionListener(e -> {
                updateComponents();
            });
            rotationLabel.addActionListener(e -> {
                rotationEnabled.setSelected(!rotationEnabled.isSelected());
                updateComponents();
            });
            panel.add(rotationEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            rotation = new JTextField(30);
            panel.add(this.rotation, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton opacityLabel = new LabelButton("Opacity:");
            panel.add(opacityLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            opacityEnabled = new JCheckBox();
            opacityEnabled.addActionListener(e -> {
                updateComponents();
            });
            opacityLabel.addActionListener(e -> {
                opacityEnabled.setSelected(!opacityEnabled.isSelected());
                updateComponents();
            });
            panel.add(opacityEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            opacity = new JTextField(30);
            panel.add(this.opacity, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton widthSpacerLabel = new LabelButton("Width Spacer:");
            panel.add(widthSpacerLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            widthSpacerEnabled = new JCheckBox();
            widthSpacerEnabled.addActionListener(e -> {
                updateComponents();
            });
            widthSpacerLabel.addActionListener(e -> {
                widthSpacerEnabled.setSelected(!widthSpacerEnabled.isSelected());
                updateComponents();
            });
            panel.add(widthSpacerEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The spinner model bounds the width spacer between the minimum and maximum constants,
            // stepping by 1. The (int) cast in saveSettingsTo expects the model's value to be an
            // Integer.
            widthSpacer = new JSpinner(new SpinnerNumberModel(AddWatermarkNodeSettings.WIDTH_SPACER_DEFAULT_VALUE,
                    AddWatermarkNodeSettings.WIDTH_SPACER_MINIMUM_VALUE,
                    AddWatermarkNodeSettings.WIDTH_SPACER_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(widthSpacer, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton heightSpacerLabel = new LabelButton("Height Spacer:");
            panel.add(heightSpacerLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            heightSpacerEnabled = new JCheckBox();
            heightSpacerEnabled.addActionListener(e -> {
                updateComponents();
            });
            heightSpacerLabel.addActionListener(e -> {
                heightSpacerEnabled.setSelected(!heightSpacerEnabled.isSelected());
                updateComponents();
            });
            panel.add(heightSpacerEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Same bounded, step-1 spinner for the height spacer, with its own default and range
            // constants.
            heightSpacer = new JSpinner(new SpinnerNumberModel(AddWatermarkNodeSettings.HEIGHT_SPACER_DEFAULT_VALUE,
                    AddWatermarkNodeSettings.HEIGHT_SPACER_MINIMUM_VALUE,
                    AddWatermarkNodeSettings.HEIGHT_SPACER_MAXIMUM_VALUE, Integer.valueOf(1)));
            panel.add(heightSpacer, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton customColorLabel = new LabelButton("Custom Color:");
            panel.add(customColorLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            customColorEnabled = new JCheckBox();
            customColorEnabled.addActionListener(e -> {
                updateComponents();
            });
            customColorLabel.addActionListener(e -> {
                customColorEnabled.setSelected(!customColorEnabled.isSelected());
                updateComponents();
            });
            panel.add(customColorEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The custom color is free text, passed through to the settings unchanged.
            customColor = new JTextField(30);
            panel.add(this.customColor, c);

            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton convertPDFToImageLabel = new LabelButton("Convert PDF to Image:");
            panel.add(convertPDFToImageLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            convertPDFToImageEnabled = new JCheckBox();
            convertPDFToImageEnabled.addActionListener(e -> {
                updateComponents();
            });
            convertPDFToImageLabel.addActionListener(e -> {
                convertPDFToImageEnabled.setSelected(!convertPDFToImageEnabled.isSelected());
                updateComponents();
            });
            panel.add(convertPDFToImageEnabled, c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // Unlike the other rows, the input here is itself a checkbox, captioned "true", that
            // holds the boolean value. convertPDFToImageEnabled only decides whether that value is
            // editable, so two separate booleans are saved for this option.
            convertPDFToImage = new JCheckBox("true");
            panel.add(this.convertPDFToImage, c);
    
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            // The result format row has no enable checkbox and no label action, so
            // updateComponents never disables it.
            panel.add(new LabelButton("Result Format:"), c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The combo holds ResponseMapper objects, and the renderer supplies their display
            // text. Save stores only the mapper's identifier(), while load selects
            // nodeSettings.getResponseMapper(). Because this combo is not editable,
            // setSelectedItem only changes the selection when that object equals one of the
            // MAPPERS entries.
            resultFormat = new JComboBox<>(AddWatermarkNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
    
            return panel;
        }
    
        /**
         * Enables each optional input exactly when its checkbox is selected. File input, watermark
         * type and result format are never touched here. Disabling only blocks editing and clears
         * nothing, so saveSettingsTo still reads the disabled component's current value.
         */
        private void updateComponents() {
            watermarkText.setEnabled(watermarkTextEnabled.isSelected());
            watermarkImage.setEnabled(watermarkImageEnabled.isSelected());
            alphabet.setEnabled(alphabetEnabled.isSelected());
            fontSize.setEnabled(fontSizeEnabled.isSelected());
            rotation.setEnabled(rotationEnabled.isSelected());
            opacity.setEnabled(opacityEnabled.isSelected());
            widthSpacer.setEnabled(widthSpacerEnabled.isSelected());
            heightSpacer.setEnabled(heightSpacerEnabled.isSelected());
            customColor.setEnabled(customColorEnabled.isSelected());
            convertPDFToImage.setEnabled(convertPDFToImageEnabled.isSelected());
        }
    
        @Override
        protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
            // Every component is copied regardless of its enabled state; the xxxEnabled flags
            // saved alongside record which values are active.
            nodeSettings.fileInput(fileInput.getFile());
            nodeSettings.watermarkType((String) watermarkType.getSelectedItem());
            nodeSettings.watermarkText(watermarkText.getText());
            nodeSettings.watermarkTextEnabled(watermarkTextEnabled.isSelected());
            nodeSettings.watermarkImage(watermarkImage.getFile());
            nodeSettings.watermarkImageEnabled(watermarkImageEnabled.isSelected());
            nodeSettings.alphabet((String) alphabet.getSelectedItem());
            nodeSettings.alphabetEnabled(alphabetEnabled.isSelected());
            nodeSettings.fontSize(fontSize.getText());
            nodeSettings.fontSizeEnabled(fontSizeEnabled.isSelected());
            nodeSettings.rotation(rotation.getText());
            nodeSettings.rotationEnabled(rotationEnabled.isSelected());
            nodeSettings.opacity(opacity.getText());
            nodeSettings.opacityEnabled(opacityEnabled.isSelected());
            // The spinner's committed value is read here, so text typed but not yet committed in
            // its editor is not included.
            nodeSettings.widthSpacer((int)widthSpacer.getValue());
            nodeSettings.widthSpacerEnabled(widthSpacerEnabled.isSelected());
            nodeSettings.heightSpacer((int)heightSpacer.getValue());
            nodeSettings.heightSpacerEnabled(heightSpacerEnabled.isSelected());
            nodeSettings.customColor(customColor.getText());
            nodeSettings.customColorEnabled(customColorEnabled.isSelected());
            nodeSettings.convertPDFToImage(convertPDFToImage.isSelected());
            nodeSettings.convertPDFToImageEnabled(convertPDFToImageEnabled.isSelected());
            // Only the identifier string is stored, not the mapper object; loadSettingsFrom maps
            // it back through getResponseMapper.
            nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

            // Validation runs on the filled buffer before anything is written. If it throws
            // InvalidSettingsException, the write on the next line is skipped, so the target
            // settings receive none of the values.
            nodeSettings.validateSettings();
            nodeSettings.saveSettingsTo(settings);
        }
    
        @Override
        protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
                throws NotConfigurableException {
            // The stored settings are read into the shared buffer first; the lines below then push
            // each value into its component.
            nodeSettings.loadSettingsFrom(settings);
            fileInput.setFile(nodeSettings.fileInput());
            // If the stored watermark type is not one of the combo's Strings, setSelectedItem
            // leaves the previous selection in place. The same holds for the alphabet combo.
            watermarkType.setSelectedItem(nodeSettings.watermarkType());
            watermarkText.setText(nodeSettings.watermarkText());
            watermarkTextEnabled.setSelected(nodeSettings.watermarkTextEnabled());
            watermarkImage.setFile(nodeSettings.watermarkImage());
            watermarkImageEnabled.setSelected(nodeSettings.watermarkImageEnabled());
            alphabet.setSelectedItem(nodeSettings.alphabet());
            alphabetEnabled.setSelected(nodeSettings.alphabetEnabled());
            fontSize.setText(nodeSettings.fontSize());
            fontSizeEnabled.setSelected(nodeSettings.fontSizeEnabled());
            rotation.setText(nodeSettings.rotation());
            rotationEnabled.setSelected(nodeSettings.rotationEnabled());
            opacity.setText(nodeSettings.opacity());
            opacityEnabled.setSelected(nodeSettings.opacityEnabled());
            // setValue goes through the spinner model, which takes part in enforcing its minimum
            // and maximum.
            widthSpacer.setValue(nodeSettings.widthSpacer());
            widthSpacerEnabled.setSelected(nodeSettings.widthSpacerEnabled());
            heightSpacer.setValue(nodeSettings.heightSpacer());
            heightSpacerEnabled.setSelected(nodeSettings.heightSpacerEnabled());
            customColor.setText(nodeSettings.customColor());
            customColorEnabled.setSelected(nodeSettings.customColorEnabled());
            // The value checkbox and its enable flag are restored separately, matching the two
            // booleans written in saveSettingsTo.
            convertPDFToImage.setSelected(nodeSettings.convertPDFToImage());
            convertPDFToImageEnabled.setSelected(nodeSettings.convertPDFToImageEnabled());
            resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
            // None of the setSelected calls above fire ActionEvents, so the checkbox listeners did
            // not run during loading. Without this call, each input's enabled state would still
            // reflect the previous dialog state rather than the loaded flags.
            updateComponents();
        }
    }
