package com.bratavan.nodes.spotify.v1.operation.unfollowartistsusers;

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
 * <code>NodeDialog</code> for the "Operation" Node.
 * <p/>
 * <p/>
 * This node dialog derives from {@link NodeDialogPane}. It allows users to add
 * some components for user settings. The dialog will pop up when double
 * clicking on the node in an opened workflow. In an already executed workflow,
 * the dialog has to be opened via the context menu.
 * </p>
 */
class UnfollowArtistsUsersNodeDialog extends NodeDialogPane {

    /**
     * The {@link UnfollowArtistsUsersNodeSettings} used to configure this dialog.
     */
    private final UnfollowArtistsUsersNodeSettings nodeSettings = new UnfollowArtistsUsersNodeSettings();

    /**
     * Combo box for the specification of the "type" request parameter.
     */
    private JComboBox<String> type;

    /**
     * Text component for the specification of the "ids" request parameter.
     */
    private JTextField ids;

    /**
     * Text area for the specification of request body.
     */
    private RTextScrollPane body;

    /**
     * Combo box for the specification of the preferred table format.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Constructs a dialog with components to setup parameters for the
     * API of this dialog's node.
     */
    UnfollowArtistsUsersNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Create panel containing the components for the node's "Options" tab.
     *
     * @return the panel containing the node's "Options" components
     */
    private Component createOptionsPanel() {
        // Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
        // input, which alone has weightx 1 so it takes all extra width.
        final JPanel panel = new JPanel(new GridBagLayout());

        // use an empty border to pad the panel
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every row. GridBagLayout copies constraints on add, so
        // each row must reset gridx, weightx, fill and anchor, or it inherits the previous row's
        // last values.
        final GridBagConstraints c = new GridBagConstraints();
        // padding of 2px on all four sides
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton typeLabel = new LabelButton("Type:");
        panel.add(typeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The entries come from TYPE_VALUES, so any selection is one of those strings.
        type = new JComboBox<>(UnfollowArtistsUsersNodeSettings.TYPE_VALUES);
        panel.add(type, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton idsLabel = new LabelButton("Ids:");
        panel.add(idsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // 30 columns sets only the preferred width; the HORIZONTAL fill still stretches the field.
        ids = new JTextField(30);
        panel.add(ids, c);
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
        // JSON highlighting matches the body check, which validates this text against a JSON
        // schema when saving.
        bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
        bodyTextArea.setAntiAliasingEnabled(true);
        body = new RTextScrollPane(bodyTextArea);
        // Without a preferred size the scroll pane would collapse to a few rows inside the
        // GridBagLayout.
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
        resultFormat = new JComboBox<>(UnfollowArtistsUsersNodeSettings.MAPPERS);
        // The mapper objects are the items, so a renderer is needed to show them as readable
        // entries.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Update components on dialog initialization,
     * after loading the settings, or when they may have changed.
     */
    private void updateComponents() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Component state is copied into nodeSettings first. Validation then throws before
        // anything is written, so invalid input never reaches the settings object.
        nodeSettings.type((String) type.getSelectedItem());
        nodeSettings.ids(ids.getText());
        nodeSettings.body(body.getTextArea().getText());
        // Only the mapper's identifier string is stored, not the mapper object.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // validate settings
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to defaults, so every component below gets a value.
        nodeSettings.loadSettingsFrom(settings);

        // For a non-editable combo box, a value not in the list leaves the current selection
        // unchanged.
        type.setSelectedItem(nodeSettings.type());
        ids.setText(nodeSettings.ids());
        body.getTextArea().setText(nodeSettings.body());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
