/*
 * Builds the Swing options pane for the document-translation node as a three-column grid: a
 * clickable label, then either an enable checkbox or an empty label, then the input widget. Source
 * language, filename, output format, formality and glossary ID each have a checkbox, and
 * updateComponents enables each of those inputs only while its checkbox is selected.
 * saveSettingsTo copies every widget value and flag into the shared settings object, validates it
 * and writes it out. loadSettingsFrom fills that same object first, pushes its values back into
 * the widgets, and then calls updateComponents so the enabled states match the loaded flags.
 */
package com.bratavan.nodes.deepl.v2.operation.translatedocument;

import com.bratavan.nodes.deepl.v2.FilePicker;
import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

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
 * Dialog for the DeepL v2 Translate Document node
 */
class TranslateDocumentNodeDialog extends NodeDialogPane {
    // settings
    private final TranslateDocumentNodeSettings nodeSettings = new TranslateDocumentNodeSettings();

    // components
    private JComboBox<String> sourceLang;
    /**
     * Each *Enabled checkbox gates the input declared just before it, and its state is saved as
     * its own flag, so a disabled input still keeps and saves its value.
     */
    private JCheckBox sourceLangEnabled;
    private JComboBox<String> targetLang;
    /**
     * Read and written only through getFile and setFile in the save and load methods.
     */
    private FilePicker file;
    private JTextField filename;
    private JCheckBox filenameEnabled;
    private JTextField outputFormat;
    private JCheckBox outputFormatEnabled;
    private JComboBox<String> formality;
    private JCheckBox formalityEnabled;
    private JTextField glossaryId;
    private JCheckBox glossaryIdEnabled;
    /**
     * Holds ResponseMapper objects rather than strings; only the identifier is saved, and loading
     * reselects through getResponseMapper, so the returned object must equal one of MAPPERS or a
     * non-editable combo box keeps its previous selection.
     */
    private JComboBox<ResponseMapper> resultFormat;
    
    /**
     * New pane for configuring the node dialog
     */
    TranslateDocumentNodeDialog() {        
        // The panel and all widget fields are created once here, before any load or save call,
        // which both of those methods rely on.
        addTab("Options", createOptionsPanel());
    }

    /**
     * A single GridBagConstraints object is mutated for every cell, so each row resets gridx,
     * weightx, fill and anchor itself; a missing reset would carry the previous cell's stretch or
     * alignment into the next cell.
     */
    private Component createOptionsPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // Two pixels of padding around every cell; the panel border adds ten more around the whole
        // grid.
        c.insets = new Insets(2, 2, 2, 2);
        
        
        c.gridy = 0;
        c.gridx = 0;
        
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // LabelButton fires action events, so clicking the label text can toggle the checkbox in
        // the next column.
        final LabelButton sourceLangLabel = new LabelButton("Source Language:");
        p.add(sourceLangLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        sourceLangEnabled = new JCheckBox();
        // A direct checkbox click fires an ActionEvent, which re-runs the enable logic.
        sourceLangEnabled.addActionListener(e -> updateComponents());
        // setSelected on a JCheckBox does not fire ActionListeners, so after flipping the box from
        // the label, updateComponents must be called explicitly or the input's enabled state would
        // lag behind.
        sourceLangLabel.addActionListener(e -> {
            sourceLangEnabled.setSelected(!sourceLangEnabled.isSelected());
            updateComponents();
        });
        p.add(sourceLangEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Items are plain strings, which is why saveSettingsTo casts getSelectedItem to String.
        sourceLang = new JComboBox<>(TranslateDocumentNodeSettings.SOURCE_LANG_VALUES);
        p.add(sourceLang, c);
        
        c.gridy++;
        c.gridx = 0;
        
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton targetLangLabel = new LabelButton("Target Language:");
        p.add(targetLangLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Rows without an optional flag put an empty label in the checkbox column.
        p.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        targetLang = new JComboBox<>(TranslateDocumentNodeSettings.TARGET_LANG_VALUES);
        p.add(targetLang, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fileLabel = new LabelButton("File:");
        p.add(fileLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        file = new FilePicker();
        p.add(file, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton filenameLabel = new LabelButton("Filename:");
        p.add(filenameLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        filenameEnabled = new JCheckBox();
        filenameEnabled.addActionListener(e -> updateComponents());
        filenameLabel.addActionListener(e -> {
            filenameEnabled.setSelected(!filenameEnabled.isSelected());
            updateComponents();
        });
        p.add(filenameEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        filename = new JTextField(30);
        p.add(filename, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton outputFormatLabel = new LabelButton("Output Format:");
        p.add(outputFormatLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        outputFormatEnabled = new JCheckBox();
        outputFormatEnabled.addActionListener(e -> updateComponents());
        outputFormatLabel.addActionListener(e -> {
            outputFormatEnabled.setSelected(!outputFormatEnabled.isSelected());
            updateComponents();
        });
        p.add(outputFormatEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        outputFormat = new JTextField(30);
        p.add(outputFormat, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton formalityLabel = new LabelButton("Formality:");
        p.add(formalityLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        formalityEnabled = new JCheckBox();
        formalityEnabled.addActionListener(e -> updateComponents());
        formalityLabel.addActionListener(e -> {
            formalityEnabled.setSelected(!formalityEnabled.isSelected());
            updateComponents();
        });
        p.add(formalityEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        formality = new JComboBox<>(TranslateDocumentNodeSettings.FORMALITY_VALUES);
        p.add(formality, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton glossaryIdLabel = new LabelButton("Glossary ID:");
        p.add(glossaryIdLabel, c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        glossaryIdEnabled = new JCheckBox();
        glossaryIdEnabled.addActionListener(e -> updateComponents());
        glossaryIdLabel.addActionListener(e -> {
            glossaryIdEnabled.setSelected(!glossaryIdEnabled.isSelected());
            updateComponents();
        });
        p.add(glossaryIdEnabled, c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        glossaryId = new JTextField(30);
        p.add(glossaryId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label gets no listener because result format has no enable checkbox.
        p.add(new LabelButton("Result Format:"), c);
        
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);
        
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(TranslateDocumentNodeSettings.MAPPERS);
        // The custom renderer controls how each ResponseMapper item is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        p.add(resultFormat, c);
        
        c.gridy++;

        return p;
    }

    /**
     * Runs after every checkbox or label toggle and after loading. Target language, file and
     * result format are never disabled here.
     */
    private void updateComponents() {
        sourceLang.setEnabled(sourceLangEnabled.isSelected());
        filename.setEnabled(filenameEnabled.isSelected());
        outputFormat.setEnabled(outputFormatEnabled.isSelected());
        formality.setEnabled(formalityEnabled.isSelected());
        glossaryId.setEnabled(glossaryIdEnabled.isSelected());
    }
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Values are copied regardless of the checkbox state, so unchecked fields still keep what
        // was typed.
        nodeSettings.sourceLang((String) sourceLang.getSelectedItem());
        nodeSettings.sourceLangEnabled(sourceLangEnabled.isSelected());
        nodeSettings.targetLang((String) targetLang.getSelectedItem());
        nodeSettings.file(file.getFile());
        nodeSettings.filename(filename.getText());
        nodeSettings.filenameEnabled(filenameEnabled.isSelected());
        nodeSettings.outputFormat(outputFormat.getText());
        nodeSettings.outputFormatEnabled(outputFormatEnabled.isSelected());
        nodeSettings.formality((String) formality.getSelectedItem());
        nodeSettings.formalityEnabled(formalityEnabled.isSelected());
        nodeSettings.glossaryId(glossaryId.getText());
        nodeSettings.glossaryIdEnabled(glossaryIdEnabled.isSelected());
        // Only the mapper's identifier string is stored in the settings.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validating before writing means an invalid configuration throws InvalidSettingsException
        // here, and nothing is written to the settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }
    
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The shared settings object is refreshed first so that the getters below return the
        // stored values.
        nodeSettings.loadSettingsFrom(settings);
        sourceLang.setSelectedItem(nodeSettings.sourceLang());
        sourceLangEnabled.setSelected(nodeSettings.sourceLangEnabled());
        targetLang.setSelectedItem(nodeSettings.targetLang());
        file.setFile(nodeSettings.file());
        filename.setText(nodeSettings.filename());
        filenameEnabled.setSelected(nodeSettings.filenameEnabled());
        outputFormat.setText(nodeSettings.outputFormat());
        outputFormatEnabled.setSelected(nodeSettings.outputFormatEnabled());
        formality.setSelectedItem(nodeSettings.formality());
        formalityEnabled.setSelected(nodeSettings.formalityEnabled());
        glossaryId.setText(nodeSettings.glossaryId());
        glossaryIdEnabled.setSelected(nodeSettings.glossaryIdEnabled());        
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        
        // The checkboxes above were set programmatically and fired no ActionEvents, so the enabled
        // states are synced here once.
        updateComponents();
    }
}
