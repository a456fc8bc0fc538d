/*
 * Builds the node's settings dialog as one Options tab: a grid of rows for the playlist id, an
 * optional uris value switched by a checkbox, a JSON body editor and a result-format chooser.
 * loadSettingsFrom copies a private settings object into the widgets, and saveSettingsTo copies
 * the widgets back. Saving validates before anything is written, so an invalid form is rejected
 * with the validation message. updateComponents keeps the uris field enabled only while its
 * checkbox is ticked, and it must run after every change to that checkbox.
 */
package com.bratavan.nodes.spotify.v1.operation.reorderorreplaceplayliststracks;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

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
class ReorderOrReplacePlaylistsTracksNodeDialog extends NodeDialogPane {

    /**
     * The dialog's own staging copy of the settings, separate from the model's instance; it only
     * carries values between the widgets and the settings store.
     */
    private final ReorderOrReplacePlaylistsTracksNodeSettings nodeSettings = new ReorderOrReplacePlaylistsTracksNodeSettings();

    private JTextField playlistId;
    private JTextField uris;
    private JCheckBox urisEnabled;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * The panel is built here, so every widget field is non-null before the framework calls
     * loadSettingsFrom.
     */
    ReorderOrReplacePlaylistsTracksNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row has three columns: column 0 is a right-aligned label, column 1 is a checkbox or an
     * empty placeholder, and column 2 stretches because it is the only cell with weightx 1. The
     * constraints object is reused, so each row resets gridx, weightx, fill and anchor; otherwise
     * the previous row's stretching would carry over to the next label.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
        panel.add(playlistIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1, so this row's field starts in the same column as the
        // uris field next to its checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        playlistId = new JTextField(30);
        panel.add(playlistId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton urisLabel = new LabelButton("Uris:");
        panel.add(urisLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        urisEnabled = new JCheckBox();
        // Ticking the checkbox fires an action event, which enables or disables the uris field
        // straight away.
        urisEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the checkbox. setSelected fires no action event, so this
        // handler calls updateComponents itself.
        urisLabel.addActionListener(e -> {
            urisEnabled.setSelected(!urisEnabled.isSelected());
            updateComponents();
        });
        panel.add(urisEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        uris = new JTextField(30);
        panel.add(uris, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        RSyntaxTextArea textArea = new RSyntaxTextArea();
        textArea.setCodeFoldingEnabled(true);
        textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        textArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(textArea);
        // Fill is horizontal only, so the editor takes the extra width while its height stays at
        // the preferred 300 pixels.
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);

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
        // The combo holds the same instances as MAPPERS, so the mapper returned by
        // getResponseMapper during loading can be selected directly.
        resultFormat = new JComboBox<>(ReorderOrReplacePlaylistsTracksNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;
        return panel;
    }

    private void updateComponents() {
        uris.setEnabled(urisEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.playlistId(playlistId.getText());
        nodeSettings.uris(uris.getText());
        nodeSettings.urisEnabled(urisEnabled.isSelected());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored, not its position in the list.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // A failing check throws InvalidSettingsException before saveSettingsTo runs, so nothing
        // is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        playlistId.setText(nodeSettings.playlistId());
        uris.setText(nodeSettings.uris());
        urisEnabled.setSelected(nodeSettings.urisEnabled());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This runs last, so the uris field's enabled state follows the checkbox value just
        // loaded.
        updateComponents();
    }
}
