/*
 * Builds the Swing settings dialog for the image-gallery upload node: a JSON editor for the
 * request body and a drop-down of response mappers taken from the settings class's MAPPERS array.
 * The dialog keeps a private UploadImageToGalleryNodeSettings instance, which does the actual
 * persistence, so the dialog only copies values between the widgets and that object. Loading fills
 * the widgets from the stored settings, and saving copies the widget values back, validates them,
 * and only then writes them.
 */
package com.bratavan.nodes.brevo.v3.operation.uploadimagetogallery;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("serial")
class UploadImageToGalleryNodeDialog extends NodeDialogPane {

    /**
     * Used only to carry values between the widgets and NodeSettings; every load and every save
     * overwrites it.
     */
    private final UploadImageToGalleryNodeSettings nodeSettings = new UploadImageToGalleryNodeSettings();

    /**
     * Set in createOptionsPanel, which the constructor calls, so both widget fields are non-null
     * before the framework calls load or save.
     */
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    UploadImageToGalleryNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each cell sets weightx, fill and
        // anchor again, and each new row resets gridx to 0; otherwise values from the previous
        // cell would carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("Body:");
        panel.add(label, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills column 1 so that both rows keep the same three-column grid of
        // label, spacer and control.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only column 2 gets weightx 1, so extra dialog width goes to the editor and the combo box
        // while the label column keeps its natural size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        this.body = new RTextScrollPane(textArea);
        // The editor starts at 400 by 300 pixels; with fill HORIZONTAL it can grow wider but keeps
        // its preferred height.
        this.body.setPreferredSize(new Dimension(400, 300));
        panel.add(this.body, c);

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
        this.resultFormat = new JComboBox<>(UploadImageToGalleryNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        this.nodeSettings.body(this.body.getTextArea().getText());
        // Only the identifier string of the selected ResponseMapper is stored, and
        // getResponseMapper later matches that string back against MAPPERS.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so if the check throws, nothing from this dialog is
        // saved.
        this.nodeSettings.validateSettings();
        this.nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        this.nodeSettings.loadSettingsFrom(settings);
        this.body.getTextArea().setText(this.nodeSettings.body());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
        updateComponents();
    }

}
