/*
 * Builds the node's one-tab Swing dialog with three label-and-field rows for the playlist id, a
 * JSON body editor and a result-format chooser. The dialog keeps its own settings object as a
 * go-between: loadSettingsFrom fills that object from stored NodeSettings and then copies its
 * values into the widgets, while saveSettingsTo copies the widgets back into it, validates it and
 * only then writes it out. The combo box lists the same mapper instances that the settings object
 * searches when it resolves the stored format identifier.
 */
package com.bratavan.nodes.spotify.v1.operation.changeplaylistdetails;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ChangePlaylistDetailsNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings that both directions pass through, so the checks in
     * validateSettings run on exactly what the user typed.
     */
    private final ChangePlaylistDetailsNodeSettings nodeSettings = new ChangePlaylistDetailsNodeSettings();

    private JTextField playlistId;
    private RTextScrollPane body;

    private JComboBox<ResponseMapper> resultFormat;

    ChangePlaylistDetailsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row follows the same pattern: a right-aligned label in column 0, an empty spacer label
     * in column 1, and the input in column 2. The input column is the only one with weightx 1.0,
     * so it takes all extra width. Because the same constraints object is reused, every row must
     * reset gridx, weightx, fill and anchor before placing its label.
     */
    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
        panel.add(playlistIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so that the inputs of all three rows start in column 2.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        playlistId = new JTextField(30);
        panel.add(playlistId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The body editor uses JSON syntax highlighting with code folding, and the scroll pane
        // gives it a 400x300 preferred size.
        final RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle("text/json");
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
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
        // The combo is filled from the MAPPERS array itself. Because of that, the mapper returned
        // by getResponseMapper on load is one of the combo's own items and setSelectedItem can
        // select it.
        resultFormat = new JComboBox<ResponseMapper>(ChangePlaylistDetailsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Hook that runs after settings are loaded; it has no body.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The widget values go into nodeSettings before validation. An InvalidSettingsException
        // from validateSettings stops the method, so nothing is written to the settings.
        nodeSettings.playlistId(playlistId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the selected mapper's identifier string is stored, not the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Keys missing from the stored settings fall back to the defaults set in loadSettingsFrom.
        // An unknown result-format identifier makes getResponseMapper throw here.
        nodeSettings.loadSettingsFrom(settings);
        playlistId.setText(nodeSettings.playlistId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
