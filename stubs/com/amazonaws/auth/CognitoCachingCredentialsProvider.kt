// Stand-in for AWS Cognito's caching credentials provider. No Cognito here: it takes the pool settings and
// signs nobody in: the object store stand-in asks for no credentials.
package com.amazonaws.auth

import android.content.Context
import com.amazonaws.regions.Regions

class CognitoCachingCredentialsProvider(
    context: Context,
    accountId: String,
    identityPoolId: String,
    unauthRoleArn: String,
    authRoleArn: String,
    region: Regions
)
