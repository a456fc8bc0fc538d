/*
 * Builds the node's single "Options" tab as a three-column form: a label, an optional enable
 * checkbox, and the value editor that stretches to fill the width. Each optional request parameter
 * has its own enable checkbox, which greys out its value editor. Clicking that parameter's label
 * also flips the checkbox. loadSettingsFrom copies stored settings into the widgets through the
 * shared AutoRedactPdfNodeSettings object and then syncs enable states. saveSettingsTo copies
 * every widget back, validates, and only then writes. Values are stored even while their editor is
 * disabled, so a re-enabled parameter gets its old value back.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autoredactpdf;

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
 * <code>NodeDialog</code> for the "AutoRedactPdf" Node.
 */
class AutoRedactPdfNodeDialog extends NodeDialogPane {

    /**
     * Staging object between the widgets and the KNIME settings; it holds whatever was last loaded
     * or saved, so both load and save overwrite every field before using it.
     */
    private final AutoRedactPdfNodeSettings nodeSettings = new AutoRedactPdfNodeSettings();
    
    private FilePicker fileInput;
    private JTextField listOfText;
    private JCheckBox useRegex;
    /**
     * Each *Enabled checkbox decides whether its paired value is used. The value itself is kept in
     * the field without the suffix.
     */
    private JCheckBox useRegexEnabled;
    private JCheckBox wholeWordSearch;
    private JCheckBox wholeWordSearchEnabled;
    private JTextField redactColor;
    private JCheckBox redactColorEnabled;
    private JTextField customPadding;
    private JCheckBox customPaddingEnabled;
    private JCheckBox convertPDFToImage;
    private JCheckBox convertPDFToImageEnabled;
    /**
     * Items come from AutoRedactPdfNodeSettings.MAPPERS. Only the chosen mapper's identifier is
     * saved, not the object.
     */
    private JComboBox<ResponseMapper> resultFormat;
        
    AutoRedactPdfNodeDialog() {
        super();
        // The panel is built once here, so every widget field is non-null before the framework
        // calls loadSettingsFrom or saveSettingsTo.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10)); 
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is mutated and reused for every cell; panel.add copies it, so
        // each row must reset gridx, weightx, fill and anchor itself.
        c.insets = new Insets(2,2,2,2);
        
        // file input
        c.gridy = 0;
        c.gridx = 0;
        // Column 0 holds the right-aligned label at its natural size; weightx 0 keeps any spare
        // width out of this column.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; 
        // Empty placeholder in the checkbox column, so rows without an enable checkbox keep the
        // same three-column grid.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the value column gets weightx 1 with horizontal fill, so it takes all the extra
        // width when the dialog is resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL; 
        fileInput = new FilePicker();
        panel.add(fileInput, c);

        // list of text
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST;
        LabelButton listOfTextLabel = new LabelButton("List of Text:");
        panel.add(listOfTextLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; 
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL; 
        // The whole list is one free-text string, saved unchanged and sent as a single form field.
        listOfText = new JTextField(30);
        panel.add(listOfText, c);        

        // use regex
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST;
        LabelButton useRegexLabel = new LabelButton("Use Regex:");
        panel.add(useRegexLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; 
        useRegexEnabled = new JCheckBox();
        useRegexEnabled.addActionListener(e -> updateComponents());
        // setSelected does not fire ActionListeners, so the label click must call updateComponents
        // itself. Without that call, the value editor's enabled state would lag behind the
        // checkbox.
        useRegexLabel.addActionListener(e -> { useRegexEnabled.setSelected(!useRegexEnabled.isSelected()); updateComponents(); });
        panel.add(useRegexEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL; 
        // "true" is only the caption; the value saved and sent is the box's selected state.
        useRegex = new JCheckBox("true");
        panel.add(useRegex, c);

        // whole word search
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST;
        LabelButton wholeWordSearchLabel = new LabelButton("Whole Word Search:");
        panel.add(wholeWordSearchLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; 
        wholeWordSearchEnabled = new JCheckBox();
        wholeWordSearchEnabled.addActionListener(e -> updateComponents());
        wholeWordSearchLabel.addActionListener(e -> { wholeWordSearchEnabled.setSelected(!wholeWordSearchEnabled.isSelected()); updateComponents(); });
        panel.add(wholeWordSearchEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL; 
        wholeWordSearch = new JCheckBox("true");
        panel.add(wholeWordSearch, c);
        
        // redact color
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST;
        LabelButton redactColorLabel = new LabelButton("Redact Color:");
        panel.add(redactColorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; 
        redactColorEnabled = new JCheckBox();
        redactColorEnabled.addActionListener(e -> updateComponents());
        redactColorLabel.addActionListener(e -> { redactColorEnabled.setSelected(!redactColorEnabled.isSelected()); updateComponents(); });
        panel.add(redactColorEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL; 
        // Free text with no format check in the dialog; whatever is typed is saved as a string.
        redactColor = new JTextField(30);
        panel.add(redactColor, c);                
        
        // custom padding
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE; 
        c.anchor = GridBagConstraints.EAST;
        LabelButton customPaddingLabel = new LabelButton("Custom Padding:");
        panel.add(customPaddingLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST; 
        customPaddingEnabled = new JCheckBox();
        customPaddingEnabled.addActionListener(e -> updateComponents());
        customPaddingLabel.addActionListener(e -> { customPaddingEnabled.setSelected(!customPaddingEnabled.isSelected()); updateComponents(); });
        panel.add(customPaddingEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL; 
        // Also plain text, not parsed as a number here; it is saved and sent exactly as typed.
        customPadding = new JTextField(30);
        panel.add(customPadding, c);   

        // convertPDFToImage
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
        convertPDFToImageEnabled.addActionListener(e -> updateComponents());
        convertPDFToImageLabel.addActionListener(e -> { convertPDFToImageEnabled.setSelected(!convertPDFToImageEnabled.isSelected()); updateComponents(); });
        panel.add(convertPDFToImageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL; 
        convertPDFToImage = new JCheckBox("true");
        panel.add(convertPDFToImage, c);
        
        // response mapper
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
        resultFormat = new JComboBox<>(AutoRedactPdfNodeSettings.MAPPERS);
        // The custom renderer controls how each mapper is shown in the list. The stored item is
        // still the mapper object.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;

        return panel;
    }
    
    /**
     * Makes each value editor editable only when its enable checkbox is ticked. File input, text
     * list and result format have no checkbox, so they stay enabled.
     */
    private void updateComponents() {
        useRegex.setEnabled(useRegexEnabled.isSelected());
        wholeWordSearch.setEnabled(wholeWordSearchEnabled.isSelected());
        redactColor.setEnabled(redactColorEnabled.isSelected());
        customPadding.setEnabled(customPaddingEnabled.isSelected());
        convertPDFToImage.setEnabled(convertPDFToImageEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.listOfText(listOfText.getText());
        nodeSettings.useRegex(useRegex.isSelected());
        nodeSettings.useRegexEnabled(useRegexEnabled.isSelected());
        nodeSettings.wholeWordSearch(wholeWordSearch.isSelected());
        nodeSettings.wholeWordSearchEnabled(wholeWordSearchEnabled.isSelected());
        nodeSettings.redactColor(redactColor.getText());
        nodeSettings.redactColorEnabled(redactColorEnabled.isSelected());
        nodeSettings.customPadding(customPadding.getText());
        nodeSettings.customPaddingEnabled(customPaddingEnabled.isSelected());
        nodeSettings.convertPDFToImage(convertPDFToImage.isSelected());
        nodeSettings.convertPDFToImageEnabled(convertPDFToImageEnabled.isSelected());
        // Stores the mapper's identifier string; loading maps it back to a mapper through
        // getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        listOfText.setText(nodeSettings.listOfText());
        useRegex.setSelected(nodeSettings.useRegex());
        useRegexEnabled.setSelected(nodeSettings.useRegexEnabled());
        wholeWordSearch.setSelected(nodeSettings.wholeWordSearch());
        wholeWordSearchEnabled.setSelected(nodeSettings.wholeWordSearchEnabled());
        redactColor.setText(nodeSettings.redactColor());
        redactColorEnabled.setSelected(nodeSettings.redactColorEnabled());
        customPadding.setText(nodeSettings.customPadding());
        customPaddingEnabled.setSelected(nodeSettings.customPaddingEnabled());
        convertPDFToImage.setSelected(nodeSettings.convertPDFToImage());
        convertPDFToImageEnabled.setSelected(nodeSettings.convertPDFToImageEnabled());
        // JComboBox changes its selection only when the given mapper equals one of the items from
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action events, so enable states would
        // otherwise keep their old values.
        updateComponents();
    }    
    
}
