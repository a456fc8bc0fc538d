/*
 * Builds the node's single Swing options tab and moves values between its widgets and a
 * SplitPdf1NodeSettings instance. Each optional request parameter gets a row with a label, an
 * enable checkbox and a value widget, and updateComponents greys out the value widget while its
 * checkbox is clear. saveSettingsTo copies every widget into the settings object, validates it and
 * writes it out. loadSettingsFrom reads stored settings and pushes them back into the widgets,
 * which relies on the constructor having already built them.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf1;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SplitPdf1NodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object used by both save and load; the model creates its own instance, so
     * this one never holds the values used at execution.
     */
    private final SplitPdf1NodeSettings nodeSettings = new SplitPdf1NodeSettings();

    private FilePicker fileInput;
    /**
     * Each optional parameter is held as a value widget plus an ...Enabled checkbox; the value
     * only goes into the request while the matching Enabled checkbox is ticked.
     */
    private JCheckBox includeMetadata;
    private JCheckBox includeMetadataEnabled;
    private JCheckBox allowDuplicates;
    private JCheckBox allowDuplicatesEnabled;
    private JSpinner bookmarkLevel;
    private JCheckBox bookmarkLevelEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    SplitPdf1NodeDialog() {
        super();
        // The widgets are created here, so the fields are non-null by the time loadSettingsFrom or
        // saveSettingsTo runs.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays the options out on a three-column grid: column 0 holds the right-aligned label, column
     * 1 the enable checkbox, and column 2 the value widget, which alone gets weightx 1.0 and
     * stretches horizontally. The one constraints object c is mutated row by row, so each row must
     * reset gridx, weightx, fill and anchor before adding.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Option: fileInput
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder in column 1 keeps the file picker in column 2, lined up with the value
        // widgets of the rows that have an enable checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);

        // Option: includeMetadata
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton includeMetadataLabel = new LabelButton("Include Metadata:");
        panel.add(includeMetadataLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        includeMetadataEnabled = new JCheckBox();
        includeMetadataEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the enable checkbox; setSelected fires no ActionEvent, so
        // updateComponents is called here directly instead of through the checkbox's own listener.
        includeMetadataLabel.addActionListener(e -> {
            includeMetadataEnabled.setSelected(!includeMetadataEnabled.isSelected());
            updateComponents();
        });
        panel.add(includeMetadataEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Separate from the enable checkbox: the tick state of this one is the boolean value that
        // gets saved and sent.
        includeMetadata = new JCheckBox("true");
        panel.add(includeMetadata, c);

        // Option: allowDuplicates
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton allowDuplicatesLabel = new LabelButton("Allow Duplicates:");
        panel.add(allowDuplicatesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        allowDuplicatesEnabled = new JCheckBox();
        allowDuplicatesEnabled.addActionListener(e -> updateComponents());
        allowDuplicatesLabel.addActionListener(e -> {
            allowDuplicatesEnabled.setSelected(!allowDuplicatesEnabled.isSelected());
            updateComponents();
        });
        panel.add(allowDuplicatesEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        allowDuplicates = new JCheckBox("true");
        panel.add(allowDuplicates, c);

        // Option: bookmarkLevel
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bookmarkLevelLabel = new LabelButton("Bookmark Level:");
        panel.add(bookmarkLevelLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        bookmarkLevelEnabled = new JCheckBox();
        bookmarkLevelEnabled.addActionListener(e -> updateComponents());
        bookmarkLevelLabel.addActionListener(e -> {
            bookmarkLevelEnabled.setSelected(!bookmarkLevelEnabled.isSelected());
            updateComponents();
        });
        panel.add(bookmarkLevelEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings class leave the spinner unbounded in both
        // directions; it starts at 0, steps by 1 and holds Integer values, which the cast in
        // saveSettingsTo relies on.
        bookmarkLevel = new JSpinner(new SpinnerNumberModel(
                SplitPdf1NodeSettings.BOOKMARK_LEVEL_DEFAULT_VALUE,
                SplitPdf1NodeSettings.BOOKMARK_LEVEL_MINIMUM_VALUE,
                SplitPdf1NodeSettings.BOOKMARK_LEVEL_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(bookmarkLevel, c);

        // Option: Result Format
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
        // The combo box offers exactly the entries of MAPPERS, so any selected item has an
        // identifier that getResponseMapper can find again.
        resultFormat = new JComboBox<>(SplitPdf1NodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Runs after every toggle and at the end of loading; it only enables or disables the value
     * widgets and leaves their values intact, so disabled values are still saved.
     */
    private void updateComponents() {
        includeMetadata.setEnabled(includeMetadataEnabled.isSelected());
        allowDuplicates.setEnabled(allowDuplicatesEnabled.isSelected());
        bookmarkLevel.setEnabled(bookmarkLevelEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is copied whether enabled or not; the Enabled flags alone decide later which
        // ones the request includes.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.includeMetadata(includeMetadata.isSelected());
        nodeSettings.includeMetadataEnabled(includeMetadataEnabled.isSelected());
        nodeSettings.allowDuplicates(allowDuplicates.isSelected());
        nodeSettings.allowDuplicatesEnabled(allowDuplicatesEnabled.isSelected());
        nodeSettings.bookmarkLevel((Integer) bookmarkLevel.getValue());
        nodeSettings.bookmarkLevelEnabled(bookmarkLevelEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written; if File Input or Result Format is empty, the
        // InvalidSettingsException propagates and settings stays unwritten.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults inside loadSettingsFrom, so a fresh node shows no
        // file, unticked boxes and bookmark level 0.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        includeMetadata.setSelected(nodeSettings.includeMetadata());
        includeMetadataEnabled.setSelected(nodeSettings.includeMetadataEnabled());
        allowDuplicates.setSelected(nodeSettings.allowDuplicates());
        allowDuplicatesEnabled.setSelected(nodeSettings.allowDuplicatesEnabled());
        bookmarkLevel.setValue(nodeSettings.bookmarkLevel());
        bookmarkLevelEnabled.setSelected(nodeSettings.bookmarkLevelEnabled());
        // Selects the mapper whose identifier matches the stored result format; getResponseMapper
        // throws NoSuchElementException if none matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected on the enable checkboxes fires no action listener, so the
        // value widgets would otherwise keep their previous enabled state.
        updateComponents();
    }
}
