/*
 * Builds the single "Options" tab for the PDF-to-PDF/A conversion and moves values between its
 * Swing widgets and a PdfToPdfANodeSettings object. createOptionsPanel lays out three rows in a
 * three-column grid: a label, then an optional-toggle checkbox or a blank spacer, then the editor.
 * The checkbox and the clickable "Output Format" label both toggle whether the format combo is
 * enabled, through updateComponents. On save, widget values are copied into the settings,
 * validated and written; on load the reverse happens and the enabled state is refreshed.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.pdftopdfa;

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

class PdfToPdfANodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object reused by every save and load; it mirrors the widgets only during
     * those calls.
     */
    private final PdfToPdfANodeSettings nodeSettings = new PdfToPdfANodeSettings();

    private FilePicker fileInput;

    private JComboBox<String> outputFormat;

    private JCheckBox outputFormatEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    PdfToPdfANodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row uses the same columns: column 0 holds a right-aligned LabelButton with no stretch,
     * column 1 holds the checkbox or an empty placeholder, and column 2 holds the editor, which
     * takes all extra width (weightx 1) and fills horizontally. The one constraints object c is
     * mutated and reused, so each row must reset gridx, weightx, fill and anchor before adding its
     * first component.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label keeps column 1 occupied, so the file picker lands in the editor column
        // like the other rows.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = new FilePicker();
        panel.add(this.fileInput, c);

        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton outputFormatLabel = new LabelButton("Output Format:");
        panel.add(outputFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.outputFormatEnabled = new JCheckBox();
        // A direct click already flips the checkbox, so this listener only refreshes the combo's
        // enabled state.
        this.outputFormatEnabled.addActionListener(e -> {
            updateComponents();
        });
        // A click on the label flips the checkbox in code. A programmatic setSelected does not
        // fire the checkbox's action listener, so this listener must call updateComponents itself.
        outputFormatLabel.addActionListener(e -> {
            outputFormatEnabled.setSelected(!outputFormatEnabled.isSelected());
            updateComponents();
        });
        panel.add(this.outputFormatEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.outputFormat = new JComboBox<>(PdfToPdfANodeSettings.OUTPUT_FORMAT_VALUES);
        panel.add(this.outputFormat, c);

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
        // The combo items are the mapper objects themselves and the renderer controls how they are
        // shown; saveSettingsTo persists only their identifier.
        this.resultFormat = new JComboBox<>(PdfToPdfANodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * The format combo is editable only while the checkbox is ticked; its selection is still kept
     * and saved while it is disabled.
     */
    private void updateComponents() {
        this.outputFormat.setEnabled(outputFormatEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Widgets are copied into the settings before validation, so an empty file input makes
        // validateSettings throw and nothing is written to settings.
        this.nodeSettings.fileInput(this.fileInput.getFile());
        this.nodeSettings.outputFormat((String) this.outputFormat.getSelectedItem());
        this.nodeSettings.outputFormatEnabled(this.outputFormatEnabled.isSelected());
        // Only the mapper's identifier string is stored; getResponseMapper resolves it back to the
        // object later.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings load first, so any missing key takes its default from PdfToPdfANodeSettings
        // before the widgets are filled.
        this.nodeSettings.loadSettingsFrom(settings);
        this.fileInput.setFile(this.nodeSettings.fileInput());
        this.outputFormat.setSelectedItem(this.nodeSettings.outputFormat());
        this.outputFormatEnabled.setSelected(this.nodeSettings.outputFormatEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        // This runs after the checkbox is restored, because setSelected does not trigger its
        // action listener.
        updateComponents();
    }
}
