/*
 * Builds one Options tab that edits a playlist Id, a JSON request body and a result format. It
 * moves these values between the Swing widgets and a RemoveTracksPlaylistNodeSettings instance. On
 * load, stored settings are read into that instance and then copied into the widgets. On save,
 * widget values are copied back, validated, and only then written out, so the settings object is
 * the state both directions share.
 */
package com.bratavan.nodes.spotify.v1.operation.removetracksplaylist;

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
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "RemoveTracksPlaylist" operation node of the
 * "Spotify" Web API REST service.
 *
 */
class RemoveTracksPlaylistNodeDialog extends NodeDialogPane {

    private final RemoveTracksPlaylistNodeSettings nodeSettings;

    private JTextField playlistId;
    private RTextScrollPane body;
    private JComboBox<ResponseMapper> resultFormat;

    RemoveTracksPlaylistNodeDialog() {
        nodeSettings = new RemoveTracksPlaylistNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows in a GridBagLayout: column 0 holds the right-aligned label, column 1 an
     * empty JLabel spacer, and column 2 the input. Only the input gets weightx 1 and horizontal
     * fill, so it takes all spare width. One constraints object is changed between adds, so each
     * row must reset gridx, weightx, fill and anchor before its first cell.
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
        final LabelButton playlistIdLabel = new LabelButton("Playlist Id:");
        panel.add(playlistIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        playlistId = new JTextField(30);
        panel.add(playlistId, c);
        // Advancing gridy moves the next row's cells below this one; without it they would land in
        // the same row.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton bodyLabel = new LabelButton("Body:");
        panel.add(bodyLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
        bodyTextArea.setCodeFoldingEnabled(true);
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        body.setPreferredSize(new Dimension(400, 300));
        panel.add(body, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton labelResultFormat = new LabelButton("Result Format:");
        panel.add(labelResultFormat, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the same MAPPERS instances that getResponseMapper returns, so
        // setSelectedItem in loadSettingsFrom finds a match among its items.
        resultFormat = new JComboBox<>(RemoveTracksPlaylistNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings)
            throws InvalidSettingsException {
        nodeSettings.playlistId(playlistId.getText());
        nodeSettings.body(body.getTextArea().getText());
        // The cast holds because the combo box is filled only from MAPPERS.
        nodeSettings.resultFormat(
                ((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs after the widget values are copied in. A missing Id, an empty or
        // schema-violating body, or a missing format throws InvalidSettingsException, and nothing
        // is saved.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Loading into the settings object first lets absent keys fall back to its defaults before
        // they reach the widgets.
        nodeSettings.loadSettingsFrom(settings);

        playlistId.setText(nodeSettings.playlistId());
        body.getTextArea().setText(nodeSettings.body());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
