/*
 * Builds the node's "Options" tab and copies values between its Swing widgets and an
 * OCRForLocalFileNodeSettings instance. Each row is a three-column grid: a clickable label, an
 * optional enable checkbox (or an empty placeholder label), and the editor widget. saveSettingsTo
 * reads every widget into the settings object, validates it, and only then writes it out.
 * loadSettingsFrom does the reverse and then calls updateComponents, so the language and filetype
 * combos are enabled or disabled to match their checkboxes. The constructor builds the panel,
 * which assigns every widget field, so it must run before any load or save.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforlocalfile;

import com.bratavan.nodes.ocrspace.v1.FilePicker;
import com.bratavan.nodes.ocrspace.v1.LabelButton;
import com.bratavan.nodes.ocrspace.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog used by the ocrspace node.
 */
class OCRForLocalFileNodeDialog extends NodeDialogPane {

    /**
     * Staging object for both directions: widgets are copied into it before saving, and loaded
     * settings pass through it before reaching the widgets. It is reused across calls rather than
     * created per call.
     */
    private final OCRForLocalFileNodeSettings nodeSettings = new OCRForLocalFileNodeSettings();

    /**
     * Holds the file setting; it is read through getFile on save and written through setFile on
     * load.
     */
    private FilePicker file;

    /**
     * Enabled only while languageEnabled is checked, as set in updateComponents; the model sends
     * the language field only when that flag is set.
     */
    private JComboBox<String> language;

    private JCheckBox languageEnabled;

    private JCheckBox isOverlayRequired;

    /**
     * Enabled only while filetypeEnabled is checked; the model sends the filetype field only when
     * that flag is set.
     */
    private JComboBox<String> filetype;

    private JCheckBox filetypeEnabled;

    private JCheckBox detectOrientation;

    private JCheckBox isCreateSearchablePdf;

    private JCheckBox isSearchablePdfHideTextLayer;

    private JCheckBox scale;

    private JCheckBox isTable;

    private JComboBox<String> oCREngine;

    /**
     * Items are ResponseMapper objects, not strings. Saving stores the selected mapper's
     * identifier, and loading selects the mapper returned by the settings.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node.
     */
    OCRForLocalFileNodeDialog() {
        // createOptionsPanel assigns all widget fields, so load and save depend on this call
        // having run first.
        addTab("Options", createOptionsPanel());
    }

    /**
     * One GridBagConstraints object is reused for every row. Each row resets gridx to 0 and
     * increments gridy. The label column has weightx 0 and is anchored east. The middle column
     * holds a checkbox or a blank label. The editor column has weightx 1 with horizontal fill, so
     * it takes all extra width.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // These 2-pixel insets apply to every cell because c is never replaced, only mutated.
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileLabel;
        panel.add(fileLabel = new LabelButton("File:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // A blank label fills the middle column for rows that have no enable checkbox.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        file = new FilePicker();
        panel.add(file, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton languageLabel;
        panel.add(languageLabel = new LabelButton("Language:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(languageEnabled = new JCheckBox(), c);
        // A direct click on the checkbox fires this action event, which re-syncs the combo's
        // enabled state.
        languageEnabled.addActionListener(e -> {
            updateComponents();
        });

        // Clicking the label toggles the checkbox by hand. setSelected does not fire action
        // events, so updateComponents must be called explicitly here.
        languageLabel.addActionListener(e -> {
            languageEnabled.setSelected(!languageEnabled.isSelected());
            updateComponents();
        });

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        language = new JComboBox<>(OCRForLocalFileNodeSettings.LANGUAGE_VALUES);
        panel.add(language, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton overlayLabel;
        panel.add(overlayLabel = new LabelButton("Is Overlay Required:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The "true" text is only the checkbox caption; the selected state is what becomes the
        // boolean setting.
        isOverlayRequired = new JCheckBox("true");
        panel.add(isOverlayRequired, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton filetypeLabel;
        panel.add(filetypeLabel = new LabelButton("Filetype:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(filetypeEnabled = new JCheckBox(), c);
        filetypeEnabled.addActionListener(e -> {
            updateComponents();
        });

        filetypeLabel.addActionListener(e -> {
            filetypeEnabled.setSelected(!filetypeEnabled.isSelected());
            updateComponents();
        });

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        filetype = new JComboBox<>(OCRForLocalFileNodeSettings.FILETYPE_VALUES);
        panel.add(filetype, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton detectOrientationLabel;
        panel.add(detectOrientationLabel = new LabelButton("Detect Orientation:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        detectOrientation = new JCheckBox("true");
        panel.add(detectOrientation, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton isCreateSearchablePdfLabel;
        panel.add(isCreateSearchablePdfLabel = new LabelButton("Is Create Searchable Pdf:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        isCreateSearchablePdf = new JCheckBox("true");
        panel.add(isCreateSearchablePdf, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton isSearchablePdfHideTextLayerLabel;
        panel.add(isSearchablePdfHideTextLayerLabel = new LabelButton("Is Searchable Pdf Hide Text Layer:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        isSearchablePdfHideTextLayer = new JCheckBox("true");
        panel.add(isSearchablePdfHideTextLayer, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton scaleLabel;
        panel.add(scaleLabel = new LabelButton("Scale:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        scale = new JCheckBox("true");
        panel.add(scale, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton isTableLabel;
        panel.add(isTableLabel = new LabelButton("Is Table:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        isTable = new JCheckBox("true");
        panel.add(isTable, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton oCREngineLabel;
        panel.add(oCREngineLabel = new LabelButton("OCR Engine:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        oCREngine = new JComboBox<>(OCRForLocalFileNodeSettings.OCR_ENGINE_VALUES);
        panel.add(oCREngine, c);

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
        resultFormat = new JComboBox<>(OCRForLocalFileNodeSettings.MAPPERS);
        // Items are ResponseMapper objects, so a custom renderer supplies how each one is
        // displayed in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Derives the enabled state of the two optional combos from their checkboxes. Any code that
     * changes those checkboxes without a user click must call this.
     */
    private void updateComponents() {
        this.language.setEnabled(languageEnabled.isSelected());
        this.filetype.setEnabled(filetypeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // Every widget is copied first, so validation sees the complete new configuration.
        nodeSettings.file(file.getFile());
        nodeSettings.language( (String) language.getSelectedItem());
        nodeSettings.languageEnabled( languageEnabled.isSelected());
        nodeSettings.isOverlayRequired( isOverlayRequired.isSelected());
        nodeSettings.filetype( (String) filetype.getSelectedItem());
        nodeSettings.filetypeEnabled( filetypeEnabled.isSelected());
        nodeSettings.detectOrientation( detectOrientation.isSelected());
        nodeSettings.isCreateSearchablePdf( isCreateSearchablePdf.isSelected());
        nodeSettings.isSearchablePdfHideTextLayer( isSearchablePdfHideTextLayer.isSelected());
        nodeSettings.scale( scale.isSelected());
        nodeSettings.isTable( isTable.isSelected());
        nodeSettings.oCREngine( (String) oCREngine.getSelectedItem());
        // The settings keep the mapper's identifier string, not the mapper object.
        nodeSettings.resultFormat( ((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing. If it throws InvalidSettingsException, nothing is
        // written to settings and the dialog's values are rejected.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Parses the stored settings into nodeSettings first; the widgets are then filled from its
        // getters.
        nodeSettings.loadSettingsFrom(settings);

        file.setFile(nodeSettings.file());
        // On a non-editable JComboBox, setSelectedItem ignores a value that is not in its list and
        // keeps the current selection.
        language.setSelectedItem( nodeSettings.language());
        languageEnabled.setSelected( nodeSettings.languageEnabled());
        isOverlayRequired.setSelected( nodeSettings.isOverlayRequired());
        filetype.setSelectedItem( nodeSettings.filetype());
        filetypeEnabled.setSelected( nodeSettings.filetypeEnabled());
        detectOrientation.setSelected( nodeSettings.detectOrientation());
        isCreateSearchablePdf.setSelected( nodeSettings.isCreateSearchablePdf());
        isSearchablePdfHideTextLayer.setSelected( nodeSettings.isSearchablePdfHideTextLayer());
        scale.setSelected( nodeSettings.scale());
        isTable.setSelected( nodeSettings.isTable());
        oCREngine.setSelectedItem( nodeSettings.oCREngine());
        // Selection succeeds only if the returned mapper equals one of the MAPPERS entries.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action events, so the listeners did
        // not update the combos.
        updateComponents();
    }
}
