/*
 * Builds the single Options tab of the dialog for the PDF sanitize node. The tab has a file
 * picker, six option rows and a result-format combo box. In each option row a small "enabled"
 * checkbox switches a "true" value checkbox on or off. updateComponents keeps each value box's
 * enabled state in line with its switch. Both settings methods go through one shared settings
 * object: saveSettingsTo copies widget state into it, validates it and writes it out, while
 * loadSettingsFrom reads it first and then pushes it into the widgets. The widget fields are only
 * assigned while the constructor builds the panel, so both settings methods depend on that having
 * run.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.sanitizepdf;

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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SanitizePDFNodeDialog extends NodeDialogPane {
    /**
     * Staging object between the widgets and the node settings. loadSettingsFrom fills it before
     * the widgets are set, and saveSettingsTo fills it from the widgets before validating and
     * writing.
     */
    private final SanitizePDFNodeSettings nodeSettings = new SanitizePDFNodeSettings();

    private FilePicker fileInput;
    /**
     * Options come in pairs. The *Enabled box decides whether the node model sends the form field
     * at all, and the plain box holds the boolean value it sends.
     */
    private JCheckBox removeJavaScript;
    private JCheckBox removeJavaScriptEnabled;
    private JCheckBox removeEmbeddedFiles;
    private JCheckBox removeEmbeddedFilesEnabled;
    private JCheckBox removeXMPMetadata;
    private JCheckBox removeXMPMetadataEnabled;
    private JCheckBox removeMetadata;
    private JCheckBox removeMetadataEnabled;
    private JCheckBox removeLinks;
    private JCheckBox removeLinksEnabled;
    private JCheckBox removeFonts;
    private JCheckBox removeFontsEnabled;
    /**
     * Items come from SanitizePDFNodeSettings.MAPPERS, and only the selected item's identifier is
     * stored.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel must exist before loadSettingsFrom runs, because every widget field is assigned
     * inside createOptionsPanel.
     */
    SanitizePDFNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three columns: a label anchored EAST that does not stretch, then the enable
     * switch or a blank placeholder, then the value widget with weightx 1 and horizontal fill. The
     * one GridBagConstraints object is reused for every row, so each row resets gridx, weightx,
     * fill and anchor. Without that reset, the previous row's HORIZONTAL fill and weight would
     * carry into the next label cell.
     */
    private Component createOptionsPanel() {
        var p = new JPanel(new GridBagLayout());
        p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var fileInputLabel = new LabelButton("File Input:");
        p.add(fileInputLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label takes up the switch column so the file picker lines up with the value
        // boxes in the third column.
        p.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        p.add(fileInput, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var removeJavaScriptLabel = new LabelButton("Remove Java Script:");
        p.add(removeJavaScriptLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        removeJavaScriptEnabled = new JCheckBox();
        // A click on the switch toggles it through the user's own action, so the only thing left
        // to do is refresh which value boxes are enabled.
        removeJavaScriptEnabled.addActionListener(e -> updateComponents());
        // The label's action toggles the switch in code, and setSelected does not fire the
        // checkbox's ActionListener. updateComponents is therefore called here directly, or the
        // value box would keep its old enabled state.
        removeJavaScriptLabel.addActionListener(e -> {
            removeJavaScriptEnabled.setSelected(!removeJavaScriptEnabled.isSelected());
            updateComponents();
        });
        p.add(removeJavaScriptEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // "true" is only the box's caption; its selected state is the boolean value that gets
        // saved.
        removeJavaScript = new JCheckBox("true");
        p.add(removeJavaScript, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var removeEmbeddedFilesLabel = new LabelButton("Remove Embedded Files:");
        p.add(removeEmbeddedFilesLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        removeEmbeddedFilesEnabled = new JCheckBox();
        removeEmbeddedFilesEnabled.addActionListener(e -> updateComponents());
        removeEmbeddedFilesLabel.addActionListener(e -> {
            removeEmbeddedFilesEnabled.setSelected(!removeEmbeddedFilesEnabled.isSelected());
            updateComponents();
        });
        p.add(removeEmbeddedFilesEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        removeEmbeddedFiles = new JCheckBox("true");
        p.add(removeEmbeddedFiles, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var removeXMPMetadataLabel = new LabelButton("Remove XMP Metadata:");
        p.add(removeXMPMetadataLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        removeXMPMetadataEnabled = new JCheckBox();
        removeXMPMetadataEnabled.addActionListener(e -> updateComponents());
        removeXMPMetadataLabel.addActionListener(e -> {
            removeXMPMetadataEnabled.setSelected(!removeXMPMetadataEnabled.isSelected());
            updateComponents();
        });
        p.add(removeXMPMetadataEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        removeXMPMetadata = new JCheckBox("true");
        p.add(removeXMPMetadata, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var removeMetadataLabel = new LabelButton("Remove Metadata:");
        p.add(removeMetadataLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        removeMetadataEnabled = new JCheckBox();
        removeMetadataEnabled.addActionListener(e -> updateComponents());
        removeMetadataLabel.addActionListener(e -> {
            removeMetadataEnabled.setSelected(!removeMetadataEnabled.isSelected());
            updateComponents();
        });
        p.add(removeMetadataEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        removeMetadata = new JCheckBox("true");
        p.add(removeMetadata, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var removeLinksLabel = new LabelButton("Remove Links:");
        p.add(removeLinksLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        removeLinksEnabled = new JCheckBox();
        removeLinksEnabled.addActionListener(e -> updateComponents());
        removeLinksLabel.addActionListener(e -> {
            removeLinksEnabled.setSelected(!removeLinksEnabled.isSelected());
            updateComponents();
        });
        p.add(removeLinksEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        removeLinks = new JCheckBox("true");
        p.add(removeLinks, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var removeFontsLabel = new LabelButton("Remove Fonts:");
        p.add(removeFontsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        removeFontsEnabled = new JCheckBox();
        removeFontsEnabled.addActionListener(e -> updateComponents());
        removeFontsLabel.addActionListener(e -> {
            removeFontsEnabled.setSelected(!removeFontsEnabled.isSelected());
            updateComponents();
        });
        p.add(removeFontsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        removeFonts = new JCheckBox("true");
        p.add(removeFonts, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        p.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        p.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(SanitizePDFNodeSettings.MAPPERS);
        // The custom renderer decides how each ResponseMapper item is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        p.add(resultFormat, c);

        c.gridy++;

        return p;
    }

    /**
     * A value box is greyed out whenever its switch is cleared, but its selected state is kept and
     * is still saved. For example, with removeFontsEnabled off and removeFonts ticked, removeFonts
     * is disabled yet true is stored for it.
     */
    private void updateComponents() {
        removeJavaScript.setEnabled(removeJavaScriptEnabled.isSelected());
        removeEmbeddedFiles.setEnabled(removeEmbeddedFilesEnabled.isSelected());
        removeXMPMetadata.setEnabled(removeXMPMetadataEnabled.isSelected());
        removeMetadata.setEnabled(removeMetadataEnabled.isSelected());
        removeLinks.setEnabled(removeLinksEnabled.isSelected());
        removeFonts.setEnabled(removeFontsEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Both members of each pair are saved whatever their enabled state, so a value the user
        // set stays in place when its switch is turned back on.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.removeJavaScript(removeJavaScript.isSelected());
        nodeSettings.removeJavaScriptEnabled(removeJavaScriptEnabled.isSelected());
        nodeSettings.removeEmbeddedFiles(removeEmbeddedFiles.isSelected());
        nodeSettings.removeEmbeddedFilesEnabled(removeEmbeddedFilesEnabled.isSelected());
        nodeSettings.removeXMPMetadata(removeXMPMetadata.isSelected());
        nodeSettings.removeXMPMetadataEnabled(removeXMPMetadataEnabled.isSelected());
        nodeSettings.removeMetadata(removeMetadata.isSelected());
        nodeSettings.removeMetadataEnabled(removeMetadataEnabled.isSelected());
        nodeSettings.removeLinks(removeLinks.isSelected());
        nodeSettings.removeLinksEnabled(removeLinksEnabled.isSelected());
        nodeSettings.removeFonts(removeFonts.isSelected());
        nodeSettings.removeFontsEnabled(removeFontsEnabled.isSelected());
        // getSelectedItem returns Object, so the result is cast back to ResponseMapper before its
        // identifier is taken.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an InvalidSettingsException leaves the
        // outgoing settings untouched.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // The saved settings are parsed into the staging object first, and every widget is then
        // set from its getters.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        removeJavaScript.setSelected(nodeSettings.removeJavaScript());
        removeJavaScriptEnabled.setSelected(nodeSettings.removeJavaScriptEnabled());
        removeEmbeddedFiles.setSelected(nodeSettings.removeEmbeddedFiles());
        removeEmbeddedFilesEnabled.setSelected(nodeSettings.removeEmbeddedFilesEnabled());
        removeXMPMetadata.setSelected(nodeSettings.removeXMPMetadata());
        removeXMPMetadataEnabled.setSelected(nodeSettings.removeXMPMetadataEnabled());
        removeMetadata.setSelected(nodeSettings.removeMetadata());
        removeMetadataEnabled.setSelected(nodeSettings.removeMetadataEnabled());
        removeLinks.setSelected(nodeSettings.removeLinks());
        removeLinksEnabled.setSelected(nodeSettings.removeLinksEnabled());
        removeFonts.setSelected(nodeSettings.removeFonts());
        removeFontsEnabled.setSelected(nodeSettings.removeFontsEnabled());
        // A non-editable JComboBox ignores setSelectedItem for an object that is not one of its
        // items, so the current selection stays if the returned mapper does not match one from
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Calling setSelected above does not fire the ActionListeners, so the enabled states must
        // be refreshed here to match the loaded switches.
        updateComponents();
    }
}
